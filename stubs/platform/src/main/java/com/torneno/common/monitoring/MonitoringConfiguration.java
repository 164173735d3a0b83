// Stand-in for the host platform's monitoring configuration: holds the period of the periodic metrics rows.
package com.torneno.common.monitoring;

public class MonitoringConfiguration {

  private final long miningProcessMetricsPeriodMs;

  public MonitoringConfiguration(long miningProcessMetricsPeriodMs) {
    this.miningProcessMetricsPeriodMs = miningProcessMetricsPeriodMs;
  }

  public long getMiningProcessMetricsPeriodMs() {
    return miningProcessMetricsPeriodMs;
  }
}
