package app.requests;

import java.util.Map;

/**
 * A request handed to the interceptors: its parameters and its metadata.
 */
public interface Request {

    Map<String, String> getData();

    /**
     * Kept apart from the request's parameters in getData().
     */
    Map<String, String> getMetadata();
}
