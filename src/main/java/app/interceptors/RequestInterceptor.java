package app.interceptors;

import app.requests.Request;
import app.requests.RequestCallback;

/**
 * Sees a request together with its callback; EventDispatcher keeps the registered ones.
 */
public interface RequestInterceptor {

    /**
     * The destination comes from callback.getUrl(); the parameters come from request.
     */
    void intercept(Request request, RequestCallback callback);
}
