package backend;

import app.config.Crypto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the deals backend that the app talks to over HTTP (AppConfig.baseUrl + the
 * R.string *_url paths). A small server on 127.0.0.1 built on the JDK's com.sun.net.httpserver; it
 * answers every endpoint the app calls from the request and the plain data file deals-data.txt
 * (format described at the top of that file). Nothing is fetched from elsewhere:
 * - *.php requests are routed by their file name (last path segment), so the prefix does not matter;
 *   GET query and POST form (x-www-form-urlencoded) fields are read alike.
 * - any GET under /kd/img/ gets a small generated square (PNG for .png paths, else JPEG) whose
 *   colour comes from the path.
 * - a path whose file name starts with "getip" or "ip" gets the caller's address.
 * - config_en.php, moffers_filter.php, companies_en.php and comp_offers_en.php accept only a pn
 *   that the app's own app.config.Crypto decrypts with the mz key to the package name; the
 *   config reply is encrypted with that key.
 * Counters, click logs and form submissions are kept in memory and readable by tests.
 */
public class BackendServer {
    static final String PACKAGE_NAME = "com.lorneto.kwendeals";
    static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private final HttpServer server;
    private final Map<String, List<String[]>> data;
    private final Map<String, Integer> counters = new ConcurrentHashMap<>();
    private final List<String> clickLogs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> emails = Collections.synchronizedList(new ArrayList<>());
    private final List<String> couponRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private BackendServer(HttpServer server, Map<String, List<String[]>> data) {
        this.server = server;
        this.data = data;
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            new Crypto("0000000000000000");
        } catch (LinkageError e) {
            // Crypto reads AppConfig, whose class needs the app's whole classpath (android-all, AndroidX).
            throw new IllegalStateException("BackendServer needs the app's runtime classpath", e);
        }
        Map<String, List<String[]>> data = loadData();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(http, data);
        http.start();
        return backend;
    }

    /** "http://127.0.0.1:PORT/", the value for AppConfig.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How often a counter endpoint (e.g. "offviews.php") was hit for this id. */
    public int count(String endpoint, String id) {
        return counters.getOrDefault(endpoint + "\n" + id, 0);
    }

    /** One "ip|code" entry per accepted clicks_log.php request, oldest first. */
    public List<String> clickLogs() {
        return new ArrayList<>(clickLogs);
    }

    /** Addresses accepted by email_reg.php, oldest first. */
    public List<String> emailRegistrations() {
        return new ArrayList<>(emails);
    }

    /** One "email|whats|desc" entry per accepted coupon_req.php request, oldest first. */
    public List<String> couponRequests() {
        return new ArrayList<>(couponRequests);
    }

    /** Every request seen, as "METHOD path?query" (form fields of a POST appended after a space). */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- data file ----

    /** Reads deals-data.txt: "[section]" lines start a section, other lines are '|' columns. */
    static Map<String, List<String[]>> loadData() throws IOException {
        Map<String, List<String[]>> sections = new LinkedHashMap<>();
        InputStream in = BackendServer.class.getResourceAsStream("deals-data.txt");
        if (in == null) {
            throw new IOException("deals-data.txt not on the classpath next to BackendServer");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            List<String[]> current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = new ArrayList<>();
                    sections.put(line.substring(1, line.length() - 1), current);
                } else if (current != null) {
                    String[] cols = line.split("\\|", -1);
                    for (int i = 0; i < cols.length; i++) {
                        cols[i] = cols[i].trim();
                    }
                    current.add(cols);
                }
            }
        }
        for (Map.Entry<String, List<String[]>> e : sections.entrySet()) {
            String name = e.getKey();
            String forbidden = "#" + (name.equals("config") || name.equals("companies") ? "," : "")
                    + (name.equals("cities") || name.equals("banners") || name.equals("categories") ? "%" : "");
            for (String[] cols : e.getValue()) {
                for (String col : cols) {
                    for (char ch : forbidden.toCharArray()) {
                        if (col.indexOf(ch) >= 0) {
                            throw new IOException("deals-data.txt [" + name + "]: '" + ch + "' in " + col);
                        }
                    }
                }
            }
        }
        return sections;
    }

    private List<String[]> rows(String section) {
        return data.getOrDefault(section, Collections.emptyList());
    }

    private String[] row(String section, String id) {
        for (String[] r : rows(section)) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String body = "";
            if ("POST".equalsIgnoreCase(method)) {
                body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            requests.add(method + " " + path + (rawQuery != null ? "?" + rawQuery : "")
                    + (body.isEmpty() ? "" : " " + body));
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(rawQuery, params);
            parseForm(body, params);

            String name = path.substring(path.lastIndexOf('/') + 1);
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("getip") || lower.startsWith("ip")) {
                reply(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/kd/img/") && "GET".equalsIgnoreCase(method)) {
                image(exchange, path, lower.endsWith(".png"));
            } else if (lower.endsWith(".php")) {
                String answer = answer(lower, params, exchange);
                if (answer == null) {
                    reply(exchange, 404, "not found");
                } else {
                    reply(exchange, 200, answer);
                }
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reply(exchange, 500, "error");
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A solid 96x96 square; the colour is derived from the path, so each image differs. */
    private static void image(HttpExchange exchange, String path, boolean png) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        byte[] bytes = out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private int increment(String endpoint, String id) {
        return counters.merge(endpoint + "\n" + id, 1, Integer::sum);
    }

    /** English unless en is "false". */
    private static boolean english(Map<String, String> p) {
        return !"false".equals(p.get("en"));
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** Returns the reply text for a .php file name, or null when there is no such endpoint. */
    private String answer(String name, Map<String, String> p, HttpExchange exchange) throws Exception {
        switch (name) {
            case "config_en.php":
                return config(p);
            case "cities.php":
                return cities(p);
            case "moffers_filter.php":
                return mainOffers(p);
            case "companies_en.php":
                return companies(p);
            case "comp_offers_en.php":
                return companyOffers(p, exchange.getRequestURI().getPath().contains("/andr/v2/"));
            case "ads.php":
                return ads(p);
            case "coupons.php":
                return coupons(p);
            case "coupon.php":
                return coupon(p);
            case "coupon_req.php":
                return couponRequest(p);
            case "email_reg.php":
                return emailRegistration(p);
            case "clicks_log.php":
                return clickLog(p);
            case "offviews.php":
            case "afflink_counter.php":
                return counter(name, "offers", get(p, "d"));
            case "share_counter.php":
                return shareCounter(p);
            case "ad_incr.php":
                return adIncrement(p);
            default:
                return null;
        }
    }

    // ---- config ----

    /** The comma-separated config (AppConfig.applyConfig fields 0..29), encrypted with the mz key. */
    private String config(Map<String, String> p) {
        if (!packageOk(p)) {
            return "error: unknown package";
        }
        Crypto crypto = new Crypto(get(p, "mz"));
        // n is 1 on the app's first run: counted as config_en.php / "1", later launches as "0".
        increment("config_en.php", get(p, "n"));
        StringBuilder csv = new StringBuilder();
        for (String[] r : rows("config")) {
            // index|name|value
            if (csv.length() > 0) {
                csv.append(',');
            }
            csv.append(r[2]);
        }
        try {
            return Crypto.encode(crypto.encrypt(csv.toString()));
        } catch (Exception e) {
            return "error: encryption failed";
        }
    }

    /** pn is the package name encrypted with the mz key (the app's Crypto): it must be this app's. */
    private static boolean packageOk(Map<String, String> p) {
        try {
            byte[] plain = new Crypto(get(p, "mz")).decrypt(get(p, "pn"));
            return PACKAGE_NAME.equals(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- lists ----

    /** The _en or _ar column of a pair whose English column is at index i. */
    private static String lang(String[] r, int i, boolean en) {
        return en ? r[i] : r[i + 1];
    }

    /** A date column: yyyy-MM-dd as written, or +N/-N days from today. */
    private static String date(String value) {
        if (value.matches("[+-]\\d{1,5}|0")) {
            return LocalDate.now().plusDays(Integer.parseInt(value.replace("+", ""))).toString();
        }
        return value;
    }

    private String companyName(String id, boolean en) {
        String[] c = row("companies", id);
        return c == null ? "-" : lang(c, 1, en);
    }

    /** promo_link, or "0" (button hidden) when the request sends a link field other than "true". */
    private static String promoLink(String[] offer, Map<String, String> p) {
        String link = p.get("link");
        return link == null || "true".equals(link) ? offer[O_LINK] : "0";
    }

    // [offers] columns
    static final int O_ID = 0, O_CITY = 1, O_COMPANY = 2, O_CAT = 3, O_TITLE = 4, O_PROMO = 6,
            O_PAGES = 8, O_THUMB = 9, O_LINK = 10, O_START = 11, O_END = 12;

    /**
     * moffers_filter.php: "ok" then per offer id#title#marketName#pageCount#thumbPath#promoLink#
     * promoText#endDate#startDate#marketId, for city ci (city 0 offers are in every city), list cat
     * and, if sent, company md. The offer named by notifid (opened from a notification) comes first.
     */
    private String mainOffers(Map<String, String> p) {
        if (!packageOk(p)) {
            return "error: unknown package";
        }
        boolean en = english(p);
        String ci = get(p, "ci");
        String cat = get(p, "cat");
        String md = get(p, "md");
        String notif = get(p, "notifid");
        List<String[]> picked = new ArrayList<>();
        for (String[] o : rows("offers")) {
            if ((o[O_CITY].equals(ci) || o[O_CITY].equals("0"))
                    && (cat.isEmpty() || o[O_CAT].equals(cat))
                    && (md.isEmpty() || o[O_COMPANY].equals(md))) {
                if (o[O_ID].equals(notif)) {
                    picked.add(0, o);
                } else {
                    picked.add(o);
                }
            }
        }
        StringBuilder out = new StringBuilder("ok");
        for (String[] o : picked) {
            join(out, '#', o[O_ID], lang(o, O_TITLE, en), companyName(o[O_COMPANY], en), o[O_PAGES],
                    o[O_THUMB], promoLink(o, p), lang(o, O_PROMO, en), date(o[O_END]), date(o[O_START]),
                    o[O_COMPANY]);
        }
        return out.toString();
    }

    /**
     * comp_offers_en.php, the offers of company md. Under /andr/v2/: "ok" then per offer
     * title#thumbPath#promoText#pageCount#promoLink#endDate#id#marketName; elsewhere (/andr2023/):
     * title#thumbPath#promoText#pageCount#promoLink#startDate#endDate#id#marketId#marketName.
     */
    private String companyOffers(Map<String, String> p, boolean v2) {
        if (!packageOk(p)) {
            return "error: unknown package";
        }
        boolean en = english(p);
        String md = get(p, "md");
        StringBuilder out = new StringBuilder("ok");
        for (String[] o : rows("offers")) {
            if (!o[O_COMPANY].equals(md)) {
                continue;
            }
            String title = lang(o, O_TITLE, en);
            String promo = lang(o, O_PROMO, en);
            String market = companyName(md, en);
            if (v2) {
                join(out, '#', title, o[O_THUMB], promo, o[O_PAGES], promoLink(o, p), date(o[O_END]),
                        o[O_ID], market);
            } else {
                join(out, '#', title, o[O_THUMB], promo, o[O_PAGES], promoLink(o, p), date(o[O_START]),
                        date(o[O_END]), o[O_ID], md, market);
            }
        }
        return out.toString();
    }

    /** companies_en.php: "ok" then name,id per company. */
    private String companies(Map<String, String> p) {
        if (!packageOk(p)) {
            return "error: unknown package";
        }
        boolean en = english(p);
        StringBuilder out = new StringBuilder("ok");
        for (String[] c : rows("companies")) {
            join(out, ',', lang(c, 1, en), c[0]);
        }
        return out.toString();
    }

    /**
     * ads.php, the ads of category cat: "ok" then per ad
     * id#title#-#buyUrl#price#oldPrice#couponId#similarUrl#rating#ratingCount.
     */
    private String ads(Map<String, String> p) {
        boolean en = english(p);
        String cat = get(p, "cat");
        StringBuilder out = new StringBuilder("ok");
        for (String[] a : rows("ads")) {
            if (a[1].equals(cat)) {
                join(out, '#', a[0], lang(a, 2, en), "-", a[4], a[5], a[6], a[7], a[8], a[9], a[10]);
            }
        }
        return out.toString();
    }

    /** coupons.php: "ok" then per coupon id#title#conditions#buyUrl#code. */
    private String coupons(Map<String, String> p) {
        boolean en = english(p);
        StringBuilder out = new StringBuilder("ok");
        for (String[] c : rows("coupons")) {
            join(out, '#', c[0], lang(c, 1, en), lang(c, 3, en), c[5], c[6]);
        }
        return out.toString();
    }

    /** coupon.php: coupon cid as "ok#id#conditions#code#buyUrl" (counted), "none" when unknown. */
    private String coupon(Map<String, String> p) {
        String cid = get(p, "cid");
        String[] c = row("coupons", cid);
        if (c == null) {
            return "none";
        }
        increment("coupon.php", cid);
        StringBuilder out = new StringBuilder("ok");
        join(out, '#', c[0], lang(c, 3, english(p)), c[6], c[5]);
        return out.toString();
    }

    /**
     * cities.php, three '%' sections: "ok" then id#name#- per city; id#name#- per drawer category
     * ([banners]); id#name#- per deals category ([categories]).
     */
    private String cities(Map<String, String> p) {
        boolean en = english(p);
        StringBuilder cities = new StringBuilder("ok");
        for (String[] c : rows("cities")) {
            join(cities, '#', c[0], lang(c, 1, en), "-");
        }
        return cities + "%" + triples("banners", en) + "%" + triples("categories", en);
    }

    private String triples(String section, boolean en) {
        StringBuilder out = new StringBuilder();
        for (String[] r : rows(section)) {
            if (out.length() > 0) {
                out.append('#');
            }
            out.append(r[0]).append('#').append(lang(r, 1, en)).append("#-");
        }
        return out.toString();
    }

    /** Appends each value preceded by the separator. */
    private static void join(StringBuilder out, char separator, String... values) {
        for (String v : values) {
            out.append(separator).append(v);
        }
    }

    // ---- forms ----

    private String couponRequest(Map<String, String> p) {
        String email = get(p, "email");
        String whats = get(p, "whats");
        String desc = get(p, "desc");
        if (desc.isEmpty()) {
            return "failed: desc is required";
        }
        if (whats.isEmpty()) {
            return "failed: whats is required";
        }
        if (!EMAIL.matcher(email).matches()) {
            return "failed: invalid email";
        }
        couponRequests.add(email + "|" + whats + "|" + desc);
        return "ok";
    }

    private String emailRegistration(Map<String, String> p) {
        String email = get(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            return "failed: invalid email";
        }
        synchronized (emails) {
            for (String known : emails) {
                if (known.equalsIgnoreCase(email)) {
                    return "failed: already registered";
                }
            }
            emails.add(email);
        }
        return "ok";
    }

    // ---- counters and logs ----

    private String clickLog(Map<String, String> p) {
        String code = get(p, "code");
        if (code.isEmpty()) {
            return "failed: code is required";
        }
        clickLogs.add(get(p, "ip") + "|" + code);
        return "ok";
    }

    /** Counts a hit on a known record of the section; the reply is the new count. */
    private String counter(String endpoint, String section, String id) {
        if (row(section, id) == null) {
            return "failed: unknown id";
        }
        return String.valueOf(increment(endpoint, id));
    }

    /** t is the share kind (1 image, 2 text): counted under d and under "t:d". */
    private String shareCounter(Map<String, String> p) {
        String d = get(p, "d");
        String answer = counter("share_counter.php", "offers", d);
        if (!answer.startsWith("failed")) {
            increment("share_counter.php", get(p, "t") + ":" + d);
        }
        return answer;
    }

    /** Counts an ad tap under id; sim=1 (the "similar" button) is counted under "sim:id" instead. */
    private String adIncrement(Map<String, String> p) {
        String id = get(p, "id");
        if (row("ads", id) == null) {
            return "failed: unknown id";
        }
        boolean similar = "1".equals(get(p, "sim"));
        return String.valueOf(increment("ad_incr.php", similar ? "sim:" + id : id));
    }
}
