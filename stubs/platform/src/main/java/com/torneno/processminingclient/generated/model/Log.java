// Stand-in for the host platform's generated Log: a Process Mining log with its optional statistics.
package com.torneno.processminingclient.generated.model;

public class Log {
  private LogStatisticsV3 logStatistic;

  public Log logStatistic(LogStatisticsV3 logStatistic) {
    this.logStatistic = logStatistic;
    return this;
  }

  public LogStatisticsV3 getLogStatistic() {
    return logStatistic;
  }
}
