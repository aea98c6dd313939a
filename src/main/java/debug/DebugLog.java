package debug;

import android.util.Log;

/**
 * Debug-level log lines for view measuring, e.g. "\tdesired (w,h): 120, 40".
 */
public class DebugLog {
    private static final String TAG = "ViewMeasurer";

    public static void log(String label, int width, int height) {
        // Prints the label, then width and height joined by ", ", as in the example in the class
        // comment.
        Log.d(TAG, label + ": " + width + ", " + height);
    }
}
