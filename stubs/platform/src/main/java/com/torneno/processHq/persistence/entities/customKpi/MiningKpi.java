// Stand-in for the host platform's MiningKpi: a KPI of a type within a mining scope.
package com.torneno.processHq.persistence.entities.customKpi;

public class MiningKpi {
  private final MiningScope miningScope;
  private final MiningKpiType kpiType;

  public MiningKpi(MiningScope miningScope, MiningKpiType kpiType) {
    this.miningScope = miningScope;
    this.kpiType = kpiType;
  }

  public MiningScope getMiningScope() {
    return miningScope;
  }

  public MiningKpiType getKpiType() {
    return kpiType;
  }
}
