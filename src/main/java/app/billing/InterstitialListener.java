package app.billing;

/**
 * Told when a full-screen ad is closed. The default does nothing, so a listener may leave it out.
 */
public interface InterstitialListener {

    /**
     * A listener that ignores the close does not need to override this.
     */
    default void onInterstitialDismissed() {
    }
}
