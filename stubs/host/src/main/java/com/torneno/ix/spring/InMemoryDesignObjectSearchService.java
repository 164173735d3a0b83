// Stand-in for the host platform's design-object dependency index: dependencies registered in memory.
package com.torneno.ix.spring;

import com.torneno.core.expr.portable.collections.ImmutableSet;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.TypedUuid;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryDesignObjectSearchService implements DesignObjectSearchService {
  private final Map<TypedUuid, Set<TypedUuid>> dependentsByObject = new ConcurrentHashMap<>();

  /** Records that {@code dependent} (e.g. an application) depends on {@code object} (e.g. a record type). */
  public void addDependent(TypedUuid object, TypedUuid dependent) {
    dependentsByObject.computeIfAbsent(object, o -> new LinkedHashSet<>()).add(dependent);
  }

  /** Direct dependents of the given types, in registration order. */
  @Override
  public Set<TypedUuid> getUniqueDependentsFiltered(Collection<TypedUuid> objects, ImmutableSet<IaType> dependentTypes) {
    Set<TypedUuid> result = new LinkedHashSet<>();
    for (TypedUuid object : objects) {
      for (TypedUuid dependent : dependentsByObject.getOrDefault(object, Set.of())) {
        if (dependentTypes.contains(dependent.getType())) {
          result.add(dependent);
        }
      }
    }
    return result;
  }
}
