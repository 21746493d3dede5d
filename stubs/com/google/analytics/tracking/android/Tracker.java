// A stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android), which no registry serves.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    // Nothing is sent: there is no analytics service here.
    public void send(Map<String, String> params) {
    }
}
