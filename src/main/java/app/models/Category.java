package app.models;

/**
 * A category of affiliate ads (AppConfig.offerList) or a banner slot (AppConfig.bannerSlots).
 */
public class Category {
    /**
     * Sent as the ads category (cat) and used for the category image name.
     */
    public String id = "";
    /**
     * Display text only; the id is what the app sends and matches on.
     */
    public String name;
}
