// Stand-in for the host platform's GetVisibleDataFabricDependencies: callback listing the dependents a user may see.
package com.torneno.datafabricdependency.service;

import com.torneno.core.expr.portable.Value;
import com.torneno.datafabricdependency.entities.ReadOnlyDataFabricDependency;

import java.util.List;

public interface GetVisibleDataFabricDependencies {
  Value getVisibleDependencies(String recordTypeUuid, List<ReadOnlyDataFabricDependency> dependencies);
}
