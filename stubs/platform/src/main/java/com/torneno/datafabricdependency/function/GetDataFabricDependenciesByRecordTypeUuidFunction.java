// Stand-in for the host platform's function listing the visible dependents of a record type.
package com.torneno.datafabricdependency.function;

import com.torneno.core.expr.portable.Value;
import com.torneno.datafabricdependency.entities.ReadOnlyDataFabricDependency;
import com.torneno.datafabricdependency.service.GetVisibleDataFabricDependencies;

import java.util.List;
import java.util.function.Function;

public class GetDataFabricDependenciesByRecordTypeUuidFunction {
  private final Function<String, List<ReadOnlyDataFabricDependency>> dependenciesByRecordType;
  private GetVisibleDataFabricDependencies getVisibleMiningDependencies;

  /** @param dependenciesByRecordType the stored dependency rows of a record type */
  public GetDataFabricDependenciesByRecordTypeUuidFunction(Function<String, List<ReadOnlyDataFabricDependency>> dependenciesByRecordType) {
    this.dependenciesByRecordType = dependenciesByRecordType;
  }

  public void setGetVisibleMiningDependencies(GetVisibleDataFabricDependencies getVisibleMiningDependencies) {
    this.getVisibleMiningDependencies = getVisibleMiningDependencies;
  }

  /** Hands the stored rows of the record type to the registered callback. */
  public Value eval(String recordTypeUuid) {
    if (getVisibleMiningDependencies == null) {
      throw new IllegalStateException("No visible-dependencies callback registered");
    }
    return getVisibleMiningDependencies.getVisibleDependencies(recordTypeUuid, dependenciesByRecordType.apply(recordTypeUuid));
  }
}
