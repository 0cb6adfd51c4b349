/*
 * size and values are both built on entrySet, the one method a subclass must supply; values wraps
 * this map in a new ImmutableValuesCollection on every call.
 */
package allaren.ui.support;

import java.io.Serializable;
import java.util.Map;

/**
 * A map that cannot be changed, read through its entry set.
 */
public abstract class ImmutableMap<K, V> implements Serializable {
    private static final long serialVersionUID = 0;

    /**
     * The entries in their fixed order.
     */
    public abstract ImmutableCollection<Map.Entry<K, V>> entrySet();

    public int size() {
        return entrySet().size();
    }

    /**
     * A read-only view of the values, in entry order.
     */
    public ImmutableCollection<V> values() {
        return new ImmutableValuesCollection<K, V>(this);
    }
}
