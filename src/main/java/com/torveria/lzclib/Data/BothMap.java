/*
 * Extends HashMap with a second, reverse map from value to key, kept in step by put, remove, clear
 * and putAll, so getByValue is a single hash lookup. The reverse map holds one key per value, so
 * when two keys share a value, getByValue returns whichever key was stored last.
 */
package com.torveria.lzclib.Data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * 双向hash map
 *
 * @param <K>
 * @param <V>
 */
public class BothMap<K, V> extends HashMap<K, V> {
    private HashMap<V, K> hashMap =new HashMap<>();
    @Override
    public V put(K key, V value) {
        // When a key gets a different value, its old reverse entry is dropped first. The value
        // check compares by reference with !=, the key check with equals.
        if(this.containsKey(key)&&get(key)!=value)
        {
            for(Iterator<Map.Entry<V, K>> iterator=hashMap.entrySet().iterator();iterator.hasNext();)
            {
                Map.Entry<V, K> item=iterator.next();
                if(Objects.equals(item.getValue(),key))
                {
                    iterator.remove();
                    break;
                }
            }
        }
        hashMap.put(value,key);
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        // The reverse entry is removed only while it still points at this key, so a value that
        // another key has since taken over keeps that key.
        if(Objects.equals(hashMap.get(get(key)),key)) hashMap.remove(get(key));
        return super.remove(key);
    }

    @Override
    public void clear() {
        hashMap.clear();
        super.clear();
    }

    public K getByValue(V value)
    {
        return hashMap.get(value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // Reverse entries are dropped for keys that m will map to a different value (compared by
        // reference) before m's pairs are added.
        for(Iterator<Entry<V, K>> iterator=hashMap.entrySet().iterator();iterator.hasNext();)
        {
            Entry<V, K> item=iterator.next();
            if(m.containsKey(item.getValue())&&m.get(item.getValue())!=item.getKey())
            {
                iterator.remove();
            }
        }
        for(Entry<? extends K, ? extends V> item:m.entrySet())
        {
            hashMap.put(item.getValue(),item.getKey());
        }
        super.putAll(m);
    }
}
