/*
 * Holds a Mining Process together with two access flags fixed at construction, and answers whether
 * the holder may view it. All three fields are final, so each instance is a read-only snapshot.
 */
package com.torneno.miningdatasync.data;

public final class MiningProcessAccessHolder {
  private final MiningProcess miningProcess;
  private final boolean isUserAnalyst;
  private final boolean isUserViewer;

  public MiningProcessAccessHolder(MiningProcess miningProcess, boolean isUserAnalyst, boolean isUserViewer) {

    this.miningProcess = miningProcess;
    this.isUserAnalyst = isUserAnalyst;
    this.isUserViewer = isUserViewer;
  }

  public boolean isUserAnalyst() {
    return this.isUserAnalyst;
  }

  public boolean isUserViewer() {
    return this.isUserViewer;
  }

  /**
   * True when either flag is set: analyst false and viewer true gives true, and only both false
   * gives false.
   */
  public boolean canViewMiningProcess() {
    return this.isUserAnalyst || this.isUserViewer;
  }

  public MiningProcess getMiningProcess() {
    return this.miningProcess;
  }

}
