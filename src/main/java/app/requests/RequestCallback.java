package app.requests;

/**
 * The side that answers a request; it names the url the request goes to.
 */
public interface RequestCallback {

    /**
     * Interceptors read where a request goes from here.
     */
    String getUrl();
}
