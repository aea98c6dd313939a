// Stand-in for Firebase Cloud Messaging's RemoteMessage: a sender and a data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * Reads "from" as the sender and every other string entry, except the "google." and "gcm."
     * keys, "collapse_key" and "message_type", as the data payload.
     */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> values = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || key.equals("from") || key.equals("collapse_key")
                    || key.equals("message_type") || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            values.put(key, (String) value);
        }
        this.from = bundle.getString("from");
        this.data = Collections.unmodifiableMap(values);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
