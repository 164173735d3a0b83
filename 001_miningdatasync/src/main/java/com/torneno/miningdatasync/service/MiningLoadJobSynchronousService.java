/*
 * Synchronous steps that create or update a process's event log in mining. Each returns an
 * UploadApiResult holding either a log ID or an async job ID. For the async case,
 * resumeCreateOrUpdateAfterFinishedLoadJob takes that job ID after the load has finished and
 * returns the log's details.
 */
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.suiteapi.common.exceptions.AppianException;

import java.util.Date;
import java.util.Map;

public interface MiningLoadJobSynchronousService {
    UploadApiResult createMiningEventLog(MiningProcess miningProcess, Map<ProcessInsightsLoggerHeaders, Object> metrics) throws AppianException, MiningDataProviderException, MiningProcessNotFoundException;

    UploadApiResult updateMiningEventLog(MiningProcess miningProcess, Map<ProcessInsightsLoggerHeaders, Object> metrics) throws AppianException, MiningDataProviderException, MiningProcessNotFoundException;

    ProcessMiningLogDetails resumeCreateOrUpdateAfterFinishedLoadJob(String asyncJobId, MiningProcess miningProcess, boolean isEventLogCreation, String customFieldRequestSerialized, String appianEventAdsQueryJson, String currentProcessLabel, Date createdOn) throws AppianException;
}
