/*
 * Immutable view of a published event log in the process mining client: its ID, a link to it, case
 * duration statistics, and case and event counts, as returned by getDetailsFromEventLog. The
 * numeric fields are boxed, so each can hold null where a value is absent.
 */
package com.torneno.miningdatasync.service;

public class ProcessMiningLogDetails {
    private final String logId;
    private final String urlToMiningLog;
    private final Double averageCaseDuration;
    private final Double medianCaseDuration;
    private final Long numOfCases;
    private final Long numOfEvents;

    public ProcessMiningLogDetails(String logId, String urlToMiningLog, Double averageCaseDuration,
                                   Double medianCaseDuration, Long numOfCases, Long numOfEvents) {
        this.logId = logId;
        this.urlToMiningLog = urlToMiningLog;
        this.averageCaseDuration = averageCaseDuration;
        this.medianCaseDuration = medianCaseDuration;
        this.numOfCases = numOfCases;
        this.numOfEvents = numOfEvents;
    }

    public String getLogId() {
        return logId;
    }

    public String getUrlToMiningLog() {
        return urlToMiningLog;
    }

    public Double getAverageCaseDuration() {
        return averageCaseDuration;
    }

    public Double getMedianCaseDuration() {
        return medianCaseDuration;
    }

    public Long getNumOfCases() {
        return numOfCases;
    }

    public Long getNumOfEvents() {
        return numOfEvents;
    }
}
