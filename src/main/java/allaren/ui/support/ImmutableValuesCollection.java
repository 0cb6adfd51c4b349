/*
 * Presents an ImmutableMap as an immutable collection of values, taking its size from the map.
 * createAsList reads positions from the map's entry list, so list order follows entry order. For
 * serialization, writeReplace stores only the map, and readResolve rebuilds the view as
 * map.values().
 */
package allaren.ui.support;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nullable;

public final class ImmutableValuesCollection<K, V> extends ImmutableCollection<V> {

  private final ImmutableMap<K, V> map;

  public ImmutableValuesCollection(ImmutableMap<K, V> map) {
    this.map = map;
  }

  @Override
  public UnmodifiableIterator<V> iterator() {
    return UnmodifiableIterators.wrap(map.entrySet().iterator());
  }

  @Override
  public boolean contains(@Nullable Object object) {
    // A null argument gives false without scanning; anything else is found by a linear walk of
    // iterator().
    return object != null && Iterators.contains(iterator(), object);
  }

  @Override
  public int size() {
    return map.size();
  }

  @Override
  public boolean isPartialView() {
    // True because this collection is a view backed by the map, not a standalone copy.
    return true;
  }

  @Override
  public ImmutableList<V> createAsList() {
    final ImmutableList<Map.Entry<K, V>> entryList = map.entrySet().asList();
    return new ImmutableAsList<V>() {
      @Override
      public V get(int index) {
        return entryList.get(index).getValue();
      }

      @Override
      public ImmutableCollection<V> delegateCollection() {
        // Points the list view back at this collection, so both share one backing.
        return ImmutableValuesCollection.this;
      }
    };
  }

  public static class SerializedValues<V> implements Serializable {
    private static final long serialVersionUID = 0;

    public final ImmutableMap<?, V> map;

    public SerializedValues(ImmutableMap<?, V> map) {
      this.map = map;
    }

    public Object readResolve() {
      return map.values();
    }
  }

  @Override
  public Object writeReplace() {
    return new SerializedValues<>(map);
  }
}
