// Stand-in for the host platform's generated LogStatisticsV3: case and event counts and case durations of a log.
package com.torneno.processminingclient.generated.model;

public class LogStatisticsV3 {
  private Long numTraces;
  private Long numEvents;
  private Double avgTraceDuration;
  private Double medianTraceDuration;

  public LogStatisticsV3 numTraces(Long numTraces) {
    this.numTraces = numTraces;
    return this;
  }

  public LogStatisticsV3 numEvents(Long numEvents) {
    this.numEvents = numEvents;
    return this;
  }

  public LogStatisticsV3 avgTraceDuration(Double avgTraceDuration) {
    this.avgTraceDuration = avgTraceDuration;
    return this;
  }

  public LogStatisticsV3 medianTraceDuration(Double medianTraceDuration) {
    this.medianTraceDuration = medianTraceDuration;
    return this;
  }

  public Long getNumTraces() {
    return numTraces;
  }

  public Long getNumEvents() {
    return numEvents;
  }

  public Double getAvgTraceDuration() {
    return avgTraceDuration;
  }

  public Double getMedianTraceDuration() {
    return medianTraceDuration;
  }
}
