/*
 * Maps each key to a list of values and keeps a running count of values, which removeValues lowers
 * by the size of the removed list.
 */
package com.common.tasker;

import java.util.HashMap;
import java.util.List;

public class MultiValueMap<K, V> {

    private HashMap<K, List<V>> map = new HashMap<K, List<V>>();
    private int valueCount = 0;

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public List<V> removeValues(K key) {
        // Returns null when the key is absent, and valueCount is left unchanged in that case.
        List<V> list = map.remove(key);
        if (list != null && !list.isEmpty()) {
            valueCount -= list.size();
        }
        return list;
    }

    public List<V> getValues(K key) {
        return map.get(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
