// Stand-in for the host platform's Dictionary: a mutable, insertion-ordered map of name to Value.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {
  private final Map<String, Value> entries = new LinkedHashMap<>();

  public Dictionary() {
  }

  public Dictionary(Map<String, Value> entries) {
    this.entries.putAll(entries);
  }

  /** The value of the key, null if absent. */
  public Value get(String key) {
    return entries.get(key);
  }

  public Dictionary put(String key, Value value) {
    entries.put(key, value);
    return this;
  }

  public Map<String, Value> asMap() {
    return Collections.unmodifiableMap(entries);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Dictionary && entries.equals(((Dictionary) o).entries);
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
