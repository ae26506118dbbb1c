/*
 * Stands in for com.objectspace.jgl.HashMap (ObjectSpace JGL collections, not served):
 * a map that may hold several values under one key, as JDPB_Connection's reference table uses it.
 */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HashMap
{
    private final boolean allowDuplicates;
    private final Map<Object, List<Object>> entries = new java.util.HashMap<Object, List<Object>>();

    public HashMap(boolean allowDuplicates)
    {
        this.allowDuplicates = allowDuplicates;
    }

    /** Adds the pair; without duplicates a key already held keeps its value, which is returned. */
    public synchronized Object add(Object key, Object value)
    {
        List<Object> values = entries.computeIfAbsent(key, k -> new ArrayList<Object>());
        if (!allowDuplicates && !values.isEmpty())
            return values.get(0);
        values.add(value);
        return null;
    }

    /** Removes up to count entries held under key and returns how many went. */
    public synchronized int remove(Object key, int count)
    {
        List<Object> values = entries.get(key);
        if (values == null)
            return 0;
        int removed = Math.min(count, values.size());
        values.subList(0, removed).clear();
        if (values.isEmpty())
            entries.remove(key);
        return removed;
    }
}
