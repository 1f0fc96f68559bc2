/*
 * Keeps request or response headers keyed by name, with each name's values in insertion order, for
 * NetworkExecutor to send and fill.
 */
package com.drateno.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Header names with their values, in the order they were added.
 */
public class HttpHeaders {
    /**
     * Names are compared exactly, so "Content-Type" and "content-type" are kept as separate
     * entries.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<>();

    public void add(String name, String value) {
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<>();
            headers.put(name, values);
        }
        values.add(value);
    }

    public Set<String> getNames() {
        // Returns the map's live key set, not a copy.
        return headers.keySet();
    }

    public List<String> getValues(String name) {
        List<String> values = headers.get(name);
        // An absent name gives an immutable empty list; a present one gives the stored list
        // itself.
        return values == null ? Collections.<String>emptyList() : values;
    }
}
