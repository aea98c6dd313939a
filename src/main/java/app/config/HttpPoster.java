/*
 * Runs one HTTP request on a worker thread and reports to a Handler through messages: what 0 when
 * it starts, 1 with the exception on failure, 2 with the result (a String for text or form
 * requests, a Bitmap for type 4). The loadText, postForm and loadBitmap methods store the request
 * type, URL and form query in fields and submit this runnable to HttpTaskScheduler, which starts a
 * thread that calls run. At its end run calls taskFinished, and that frees a slot so the next
 * pending request can start.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster implements Runnable {
    // 0 = GET text, 1 = POST form, 4 = load bitmap
    private int requestType;
    /**
     * Holds the lines read in run, joined with no separator: a body of "a\nb" arrives as "ab". It
     * is sent as obj for every request type below 4.
     */
    private String response = "";
    private String url = "";
    private Handler handler;
    private Uri.Builder query;

    public HttpPoster(Handler targetHandler) {
        handler = targetHandler;
    }

    public void loadBitmap(String url){
        this.enqueue( 4, url, null);
    }

    /**
     * The fields must be set before submit, because the scheduler may start the thread at once and
     * run reads them from that thread.
     */
    public void enqueue(int type, String url, Uri.Builder query){
        this.requestType = type;
        this.url = url;
        this.query = query;

        HttpTaskScheduler.getInstance().submit(this);
    }

    public void loadText(String url){
        this.enqueue(0,url,null);
    }

    public void postForm(String url, Uri.Builder query){
        this.enqueue( 1, url, query);
    }

    @Override
    public void run() {
        URL urlFile;
        HttpURLConnection conn = null;
        BufferedReader readerBuff;
        BufferedWriter writerBuff;
        Message msg;
        OutputStream os =null;


        // Each run gets a new thread from the scheduler, so this prepare never finds a looper
        // already on the thread; the quit and loop pair at the end depends on it.
        Looper.prepare();
        // what 0 = started, 1 = failed, 2 = result
        handler.sendMessage(Message.obtain(handler, 0));

        // Any exception from URL parsing through reading is caught below and reported as what 1,
        // with the exception as obj.
        try {
            urlFile = new URL(url);
            conn = (HttpURLConnection) urlFile.openConnection();

        if (this.requestType == 0) {
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            readerBuff = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            while ((line = readerBuff.readLine()) != null) {
                response += line;
            }
        } else if (this.requestType == 1) {
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The builder's appended parameters become the form body, for example q="a b" becomes
            // "q=a%20b". It is written as UTF-8.
            String body = query.build().getEncodedQuery();
            os = conn.getOutputStream();
            writerBuff = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writerBuff.write(body);
            writerBuff.flush();
            writerBuff.close();
            os.close();
            // getOutputStream has already opened the connection, so this connect call has no
            // further effect.
            conn.connect();
            // Handle response
            readerBuff = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            while ((line = readerBuff.readLine()) != null) {
                response += line;
            }
        }else if (this.requestType == 4) {
            conn.setDoInput(true);
            conn.connect();
            // decodeStream returns null when the bytes are not an image, so a what 2 message can
            // carry a null obj.
            Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
            msg = Message.obtain(this.handler, 2, bmp);
            handler.sendMessage(msg);
        }
        // Type 4 has already sent its Bitmap above, and this guard keeps it from sending a second
        // result. Any type below 4, including one with no branch above, sends the text response.
        if(this.requestType < 4) {
            msg = Message.obtain(this.handler, 2, this.response);
            handler.sendMessage(msg);
        }
        }catch(Exception e){
            e.printStackTrace();
            msg = Message.obtain(handler, 1, e);
            handler.sendMessage(msg);
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (conn != null) conn.disconnect();
        }

        // Called after the result or error message has been sent. Without it the scheduler's
        // running slot is never freed and pending tasks wait forever.
        HttpTaskScheduler.getInstance().taskFinished(this);
        // The looper quits before loop(), so loop() returns at once and the worker thread ends.
        Looper.myLooper().quitSafely();
        Looper.loop();

    }
}
