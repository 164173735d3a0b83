// Stand-in for the host platform's portable ImmutableSet: an insertion-ordered read-only set.
package com.torneno.core.expr.portable.collections;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ImmutableSet<T> extends AbstractSet<T> {
  private final Set<T> elements;

  private ImmutableSet(Set<T> elements) {
    this.elements = elements;
  }

  @SafeVarargs
  public static <T> ImmutableSet<T> ofArray(T... elements) {
    return new ImmutableSet<>(new LinkedHashSet<>(Arrays.asList(elements)));
  }

  @Override
  public Iterator<T> iterator() {
    Iterator<T> it = elements.iterator();
    return new Iterator<>() {
      public boolean hasNext() {
        return it.hasNext();
      }

      public T next() {
        return it.next();
      }
    };
  }

  @Override
  public int size() {
    return elements.size();
  }
}
