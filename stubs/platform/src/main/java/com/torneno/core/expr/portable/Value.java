// Stand-in for the host platform's expression Value: a typed storage object.
package com.torneno.core.expr.portable;

import java.lang.reflect.Array;
import java.util.Objects;

public final class Value<T> {
  private final Type<T> type;
  private final T value;

  public Value(Type<T> type, T value) {
    this.type = Objects.requireNonNull(type, "type");
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public Type<T> getType() {
    return type;
  }

  public boolean isNull() {
    return value == null;
  }

  /** Number of items of a list value; 0 for null, 1 for a single value. */
  public int getLength() {
    if (value == null) {
      return 0;
    }
    return value.getClass().isArray() ? Array.getLength(value) : 1;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Value)) {
      return false;
    }
    Value<?> other = (Value<?>) o;
    return type == other.type && Objects.deepEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, value == null || !value.getClass().isArray() ? value : Array.getLength(value));
  }

  /** The raw text of the storage ("" when null); list items joined with "; ". */
  @Override
  public String toString() {
    if (value == null) {
      return "";
    }
    if (value.getClass().isArray()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < Array.getLength(value); i++) {
        sb.append(i == 0 ? "" : "; ").append(Array.get(value, i));
      }
      return sb.toString();
    }
    return String.valueOf(value);
  }
}
