// Stand-in for the Play billing library's manager: answers unpaid. Nothing is ever bought, a
// purchase request changes nothing, and only a test's own recordPurchaseForTest call adds a
// purchase. The code also calls this manager for displayImage, which is handed on to Universal
// Image Loader's ImageLoader. No network.
package billing;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingManager {
    private static final String TAG = "BillingManager";
    private static BillingManager instance;

    private final Set<String> purchases = new LinkedHashSet<String>();

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public synchronized void init(BillingConfig config) {
    }

    public synchronized void startConnection() {
        Log.i(TAG, "connected (stand-in, no store)");
    }

    /**
     * The skus owned; empty unless a test recorded a purchase.
     */
    public synchronized List<String> queryPurchases() {
        return new ArrayList<String>(purchases);
    }

    /**
     * A purchase request: the stand-in has no store to take payment, so it only logs and nothing
     * is bought.
     */
    public void launchPurchaseFlow(Activity activity, String sku) {
        Log.i(TAG, "purchase of " + sku + " requested; not bought (stand-in, no store)");
    }

    /**
     * Records sku as bought; for tests only, nothing in the app calls it.
     */
    public synchronized void recordPurchaseForTest(String sku) {
        purchases.add(sku);
    }

    public synchronized void release() {
        Log.i(TAG, "released");
    }

    /**
     * Hands the image on to ImageLoader with the same arguments, first initialising ImageLoader
     * with its default configuration when nothing has yet.
     */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(
                    imageView.getContext().getApplicationContext()));
        }
        imageLoader.displayImage(uri, imageView, options, listener);
    }
}
