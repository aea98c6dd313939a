/*
 * Request interceptor that reads the callback URL, the request metadata and the request's data
 * map, and looks in that map for copid and, when copid is absent, affid.
 */
package app.adapters;

import java.util.Map;

import app.interceptors.RequestInterceptor;
import app.requests.Request;
import app.requests.RequestCallback;

public class AffiliateInterceptor implements RequestInterceptor {
    @Override
    public void intercept(Request request, RequestCallback callback) {
        callback.getUrl();
        request.getMetadata();
        Map<String, String> params = request.getData();
        if (!params.containsKey("copid")) {
            params.containsKey("affid");
        }

    }
}
