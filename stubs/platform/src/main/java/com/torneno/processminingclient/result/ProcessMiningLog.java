// Stand-in for the host platform's ProcessMiningLog: one entry of the log list, with its statistics.
package com.torneno.processminingclient.result;

public class ProcessMiningLog {
  private final String id;
  private final Statistics logStatistics;

  public ProcessMiningLog(String id, Statistics logStatistics) {
    this.id = id;
    this.logStatistics = logStatistics;
  }

  public String getId() {
    return id;
  }

  public Statistics getLogStatistics() {
    return logStatistics;
  }

  public static class Statistics {
    private final Double averageTraceDuration;
    private final Double medianTraceDuration;
    private final Long numTraces;

    public Statistics(Double averageTraceDuration, Double medianTraceDuration, Long numTraces) {
      this.averageTraceDuration = averageTraceDuration;
      this.medianTraceDuration = medianTraceDuration;
      this.numTraces = numTraces;
    }

    public Double getAverageTraceDuration() {
      return averageTraceDuration;
    }

    public Double getMedianTraceDuration() {
      return medianTraceDuration;
    }

    public Long getNumTraces() {
      return numTraces;
    }
  }
}
