// Stand-in for the host platform's ImmutableDictionary: an insertion-ordered, read-only map of name to Value.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImmutableDictionary {
  private static final ImmutableDictionary EMPTY = new ImmutableDictionary(Map.of());

  private final Map<String, Value> entries;
  private final List<String> keyList;

  private ImmutableDictionary(Map<String, Value> entries) {
    this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    this.keyList = new ArrayList<>(this.entries.keySet());
  }

  public static ImmutableDictionary of(Map<String, Value> entries) {
    return new ImmutableDictionary(entries);
  }

  public static ImmutableDictionary empty() {
    return EMPTY;
  }

  public static Value emptyValue() {
    return Type.MAP.valueOf(EMPTY);
  }

  /** The value of the key, null if absent. */
  public Value get(String key) {
    return entries.get(key);
  }

  public Value getValue(String key) {
    return entries.get(key);
  }

  /** The key at the given insertion position. */
  public String getFieldKey(int index) {
    return keyList.get(index);
  }

  public Set<String> keys() {
    return entries.keySet();
  }

  public Collection<Value> values() {
    return entries.values();
  }

  public int size() {
    return entries.size();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  public Map<String, Value> asMap() {
    return entries;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ImmutableDictionary && entries.equals(((ImmutableDictionary) o).entries);
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
