package app.interceptors;

import app.requests.Request;
import app.requests.RequestCallback;

/**
 * Sees each request that EventDispatcher hands on, together with its callback.
 */
public interface RequestInterceptor {

    void intercept(Request request, RequestCallback callback);
}
