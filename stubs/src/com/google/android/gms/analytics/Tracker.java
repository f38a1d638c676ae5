// Plain stand-in for Google Analytics (play-services-analytics): Tracker.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records each hit it is sent (its fields merged over the tracker's own), instead of uploading it. */
public class Tracker {
    private final String name;
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String name) {
        this.name = name;
    }

    public void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(sent));
        }
    }

    /** Stand-in only: the hits sent so far, oldest first (keys as in the real hits: "&t", "&cd", "&ec", ...). */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }

    @Override
    public String toString() {
        return "Tracker{" + name + "}";
    }
}
