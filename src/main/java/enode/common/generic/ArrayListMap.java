/*
 * Keeps the map as two parallel lists, keys and values, where index i of one belongs to index i of
 * the other. Every lookup goes through indexOfKey, a linear scan, so get, put and remove take time
 * proportional to the size. put appends new keys at the end and replaces the value of an existing
 * key in place. The entry set, its iterator and its entries are views that read and write the two
 * lists by index.
 */
package enode.common.generic;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * A map kept as a list of entries: entries keep the order they were put in, and
 * keys are found with {@code equals} alone (their {@code hashCode} is not used,
 * so keys whose hash code changes while they are in the map are still found).
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class ArrayListMap<K, V> extends AbstractMap<K, V>
{
    /**
     * Invariant: both lists always have the same length, so every change must touch both at the
     * same index.
     */
    private final ArrayList<K> keys = new ArrayList<>();
    private final ArrayList<V> values = new ArrayList<>();
    private final Set<Map.Entry<K, V>> entrySet = new EntrySet();

    /**
     * An empty map.
     */
    public ArrayListMap()
    {
    }

    @Override
    public int size()
    {
        return keys.size();
    }

    @Override
    public boolean containsKey(Object key)
    {
        return indexOfKey(key) >= 0;
    }

    @Override
    public V get(Object key)
    {
        int index = indexOfKey(key);
        return index < 0 ? null : values.get(index);
    }

    @Override
    public V put(K key, V value)
    {
        int index = indexOfKey(key);
        if (index >= 0)
        {
            // The stored key object and its position stay; only the value changes, and the
            // previous value is returned.
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    @Override
    public V remove(Object key)
    {
        int index = indexOfKey(key);
        if (index < 0)
        {
            return null;
        }
        // Later entries shift down one place in both lists.
        keys.remove(index);
        return values.remove(index);
    }

    @Override
    public void clear()
    {
        keys.clear();
        values.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return entrySet;
    }

    private int indexOfKey(Object key)
    {
        for (int index = 0; index < keys.size(); index++)
        {
            // Objects.equals lets null be a key that matches only null; put never adds a second
            // equal key, so at most one index can match.
            if (Objects.equals(keys.get(index), key))
            {
                return index;
            }
        }
        return -1;
    }

    /** The entries, a view backed by the two lists. */
    private class EntrySet extends AbstractSet<Map.Entry<K, V>>
    {
        @Override
        public int size()
        {
            return keys.size();
        }

        @Override
        public void clear()
        {
            ArrayListMap.this.clear();
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator()
        {
            return new Iterator<Map.Entry<K, V>>()
            {
                private int next = 0;
                private int last = -1;

                @Override
                public boolean hasNext()
                {
                    return next < keys.size();
                }

                @Override
                public Map.Entry<K, V> next()
                {
                    if (!hasNext())
                    {
                        throw new NoSuchElementException();
                    }
                    // last remembers the index of the returned entry so remove() knows what to
                    // delete.
                    last = next++;
                    return new Entry(last);
                }

                @Override
                public void remove()
                {
                    if (last < 0)
                    {
                        throw new IllegalStateException();
                    }
                    keys.remove(last);
                    values.remove(last);
                    // The element after the removed one has moved into its slot, so next steps
                    // back onto it: for keys [a, b, c], returning b leaves last 1 and next 2;
                    // remove gives [a, c] and next 1, so the following next() returns c.
                    next = last;
                    last = -1;
                }
            };
        }
    }

    /** One entry, reading and writing the lists at its index. */
    private class Entry implements Map.Entry<K, V>
    {
        /**
         * The entry holds an index, not a key, so after a removal through the map it reads
         * whatever entry has moved to that index.
         */
        private final int index;

        Entry(int index)
        {
            this.index = index;
        }

        @Override
        public K getKey()
        {
            return keys.get(index);
        }

        @Override
        public V getValue()
        {
            return values.get(index);
        }

        @Override
        public V setValue(V value)
        {
            return values.set(index, value);
        }

        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof Map.Entry))
            {
                return false;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
            return Objects.equals(getKey(), entry.getKey()) && Objects.equals(getValue(), entry.getValue());
        }

        @Override
        public int hashCode()
        {
            // Key hash XOR value hash, as Map.Entry requires, so equal entries of different map
            // types hash alike.
            return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
        }

        @Override
        public String toString()
        {
            return getKey() + "=" + getValue();
        }
    }
}
