// Stand-in for the host platform's design-object index search.
package com.torneno.ix.analysis.index;

import com.torneno.core.expr.portable.collections.ImmutableSet;

import java.util.Collection;
import java.util.Set;

public interface DesignObjectSearchService {
  /** The objects of the given types that depend on any of the given objects, each once. */
  Set<TypedUuid> getUniqueDependentsFiltered(Collection<TypedUuid> objects, ImmutableSet<IaType> dependentTypes);
}
