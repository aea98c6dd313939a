/*
 * Creates the one shared dispatcher on first request and appends each registered interceptor to
 * its list without filtering duplicates. Both methods are synchronized, so concurrent first calls
 * still see a single instance.
 */
package events;

import java.util.ArrayList;
import java.util.List;

import app.interceptors.RequestInterceptor;

/**
 * Keeps the registered interceptors, in the order they were registered.
 */
public class EventDispatcher {
    private static EventDispatcher instance = null;
    private final List<RequestInterceptor> interceptors = new ArrayList<RequestInterceptor>();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) instance = new EventDispatcher();
        return instance;
    }

    public synchronized void register(RequestInterceptor interceptor) {
        interceptors.add(interceptor);
    }
}
