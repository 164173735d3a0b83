// Stand-in for the host platform's ReadOnlyDataFabricDependency: read view of a record type dependency.
package com.torneno.datafabricdependency.entities;

public interface ReadOnlyDataFabricDependency {
  String getDependentUuid();
}
