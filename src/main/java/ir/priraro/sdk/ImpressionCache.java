/*
 * Holds impression details by key in insertion order; an insertion that pushes the size past
 * capacity drops the oldest entry.
 */
package ir.priraro.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

class ImpressionCache extends LinkedHashMap<String, ImpressionDetail> {
    final private int maxSize;

    ImpressionCache(int capacity) {
        this.maxSize = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, ImpressionDetail> eldest) {
        return size() > maxSize;
    }

}
