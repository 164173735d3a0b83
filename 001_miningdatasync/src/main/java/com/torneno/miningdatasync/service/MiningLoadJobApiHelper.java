package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.suiteapi.common.exceptions.AppianException;

import java.util.Map;

/**
 * Thin layer over the process mining client for event log lifecycle calls.
 */
public interface MiningLoadJobApiHelper {
    /**
     * Creates the event log in mining
     *
     * @param caseDataProvider - metadata about the data load
     * @param eventDataProvider - metadata about the data load
     * @param miningUuid - process id
     * @param currentProcessLabel - name of the log
     * @param metrics - provide only if need analytics, null if don't need
     * @return result holding either the event log id or the async job id
     * @throws AppianException
     */
    UploadApiResult createEventLog(MiningDataProvider caseDataProvider,
                                   MiningDataProvider eventDataProvider,
                                   String miningUuid,
                                   String currentProcessLabel,
                                   Map<ProcessInsightsLoggerHeaders, Object> metrics) throws AppianException;

    /**
     * Updates an existing event log in mining
     *
     * @param externalLogId - Already existing process mining client event log id
     * @param caseDataProvider - metadata about the data load
     * @param eventDataProvider - metadata about the data load
     * @param miningUuid - process id
     * @param currentProcessLabel - Current name to update the process mining client log with
     * @param metrics - provide only if need analytics, null if don't need
     * @return result holding either the event log id or the async job id
     * @throws AppianException
     */
    UploadApiResult updateEventLog(String externalLogId,
                                   MiningDataProvider caseDataProvider,
                                   MiningDataProvider eventDataProvider,
                                   String miningUuid,
                                   String currentProcessLabel,
                                   Map<ProcessInsightsLoggerHeaders, Object> metrics) throws AppianException;

    /**
     * Get details from an event log in Process Mining Client.
     *
     * @param externalLogId - Log id for publication
     * @return ProcessMiningLogDetails object with details from event log in PMC
     * @throws ProcessMiningClientException - Error thrown for querying process mining log details
     */
    ProcessMiningLogDetails getDetailsFromEventLog(String externalLogId) throws AppianException, ProcessMiningClientException;

    /**
     * Delete a published event log in mining
     * @throws AppianException
     */
    void deleteLog(String externalLogId) throws AppianException;

    /**
     * Set display name and description of published log in mining
     * @param externalLogId - log id
     * @param name - display name
     * @param description - description of the log
     * @throws AppianException
     */
    void setLogNameAndDescription(String externalLogId, String name, String description) throws AppianException;

    /**
     * Start the warmup of the log and set an optional custom inactivity timeout for it.
     */
    void startThorWarmupAndSetOptionalInactivityTimeout(String logId, int customInactivityTimeoutInMinutesOrInvalid) throws AppianException;
}
