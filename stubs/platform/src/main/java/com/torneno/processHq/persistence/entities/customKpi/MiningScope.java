// Stand-in for the host platform's MiningScope: the mining process a KPI belongs to.
package com.torneno.processHq.persistence.entities.customKpi;

public class MiningScope {
  /** The scoped mining process; only its id is read. */
  public interface ScopedMiningProcess {
    Long getId();
  }

  private final ScopedMiningProcess miningProcess;

  public MiningScope(ScopedMiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  public ScopedMiningProcess getMiningProcess() {
    return miningProcess;
  }
}
