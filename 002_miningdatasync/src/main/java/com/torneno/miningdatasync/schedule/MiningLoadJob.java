/*
 * Runs one load of one mining process when its Quartz trigger fires. It reads the process id,
 * initiator and serialized custom-field request from the merged job data, escalates to
 * administrator, and creates or updates the process's event log. A synchronous upload is logged to
 * metrics and resumed at once; an asynchronous one is handed to the polling manager with the same
 * data. A failure inside the load marks the process SYNC_FAILED with an error derived from the
 * exception, while anything thrown past that is only logged by execute.
 */
package com.torneno.miningdatasync.schedule;

import com.torneno.miningdatasync.asyncjobs.AsyncMiningJobManager;
import com.torneno.miningdatasync.asyncjobs.AsyncMiningJobPollingInfo;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.metrics.ProcessInsightsDataMetricLogger;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningdatasync.service.MiningLoadJobSynchronousService;
import com.torneno.miningdatasync.service.UploadApiResult;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Loads one mining process into Process Mining. The one-time and the recurring trigger of a process
 * share this job, so its runs never overlap. The fields are filled by the scheduler's job factory.
 */
@DisallowConcurrentExecution
public class MiningLoadJob implements Job {

    private static final Logger LOG = LoggerFactory.getLogger(MiningLoadJob.class);

    @Autowired
    private MiningProcessService miningProcessService;
    @Autowired
    private MiningLoadJobSynchronousService miningLoadJobSynchronousService;
    @Autowired
    private AsyncMiningJobManager asyncMiningJobManager;
    @Autowired
    private ProcessInsightsDataMetricLogger processInsightsDataMetricLogger;
    @Autowired
    private SecurityEscalator securityEscalator;

    @Override
    public void execute(JobExecutionContext context) {
        // The data sit on the triggers, so only the merged map holds them.
        JobDataMap data = context.getMergedJobDataMap();
        // Parsed before the try, so a missing or non-numeric id throws NumberFormatException out
        // of execute instead of reaching the catch below.
        Long miningProcessId = Long.valueOf(data.getString("miningProcessId"));
        String initiatorUserUuid = data.getString("initiatorUserUuid");
        String customFieldRequestSerialized = data.getString("customFieldRequestSerialized");
        // Taken once, before escalation, and passed to either the poller or the resume call as the
        // load's start time.
        Date startDate = new Date();
        try {
            // The Quartz thread has no user; only the administrator passes the service's role checks.
            securityEscalator.runAsAdminWithException(() -> {
                load(context, miningProcessId, initiatorUserUuid, customFieldRequestSerialized, startDate);
                return null;
            });
        } catch (Exception e) {
            // Not rethrown, so Quartz does not refire the job.
            LOG.error("Mining load job failed for miningProcessId: {}", miningProcessId, e);
        }
    }

    private void load(JobExecutionContext context, Long miningProcessId, String initiatorUserUuid,
            String customFieldRequestSerialized, Date startDate) throws Exception {
        MiningProcess miningProcess = miningProcessService.getById(miningProcessId);
        if (miningProcess == null) {
            // The process was deleted; removing its job stops the recurring trigger as well.
            context.getScheduler().deleteJob(context.getJobDetail().getKey());
            return;
        }
        String logId = miningProcess.getLogId();
        // An update runs only when the process already holds a real log id; null, empty or the
        // in-progress marker mean a create. Example: logId "L-7" gives an update, while the marker
        // gives a create.
        boolean isForUpdate = logId != null && !logId.isEmpty() && !MiningLoadJobService.EXTERNAL_LOG_ID_IN_PROGRESS_MARKER.equals(logId);
        try {
            // Written only on a change, so a process already in progress costs no extra store
            // call.
            if (miningProcess.getSyncStatus() != MiningSyncStatus.SYNC_IN_PROGRESS) {
                miningProcess.setSyncStatus(MiningSyncStatus.SYNC_IN_PROGRESS);
                miningProcessService.update(miningProcess);
            }
            // The map travels with the load: the upload call receives it, then either the polling
            // info carries it to the poller or it is logged below with the log id added.
            Map<ProcessInsightsLoggerHeaders, Object> metrics = new HashMap<>();
            metrics.put(ProcessInsightsLoggerHeaders.PROCESS_ID, miningProcessId);
            UploadApiResult result = isForUpdate
                    ? miningLoadJobSynchronousService.updateMiningEventLog(miningProcess, metrics)
                    : miningLoadJobSynchronousService.createMiningEventLog(miningProcess, metrics);
            // An async result hands over a job id, and the poller receives every value the resume
            // call below would need, plus the start date.
            if (result.isAsync()) {
                // The poller resumes the load once the async job has finished.
                asyncMiningJobManager.sendAsyncMiningJobPollingInfo(new AsyncMiningJobPollingInfo.Builder()
                        .withAsyncMiningJobId(result.asyncJobId())
                        .withMiningProcessId(miningProcessId)
                        .withIsForUpdate(isForUpdate)
                        .withUserUuidForAudit(initiatorUserUuid)
                        .withCustomFieldRequestSerialized(customFieldRequestSerialized)
                        .withDataMetricMap(metrics)
                        .build(), startDate);
            } else {
                // The log id is added before the metrics row is written; the resume call then
                // reads the process again, so it works on the state stored after the upload.
                metrics.put(ProcessInsightsLoggerHeaders.LOG_ID, result.eventLogId());
                processInsightsDataMetricLogger.log(metrics);
                // Arguments in the implementation's order: log id, process, isForUpdate, initiator,
                // custom field request, async job id (none here), start date.
                miningLoadJobSynchronousService.resumeCreateOrUpdateAfterFinishedLoadJob(result.eventLogId(),
                        miningProcessService.getById(miningProcessId), isForUpdate, initiatorUserUuid,
                        customFieldRequestSerialized, null, startDate);
            }
        } catch (Exception e) {
            // Catches failures of the status write, upload, metrics and resume; a failure while
            // marking the process failed is not caught here and goes up to execute's log.
            LOG.error("Mining load failed for miningProcessId: {}", miningProcessId, e);
            setMiningProcessAsFailed(miningProcessId, initiatorUserUuid, getError(e, isForUpdate));
        }
    }

    /**
     * Re-reads the process instead of reusing the loaded object, and does nothing if it was
     * deleted meanwhile.
     */
    private void setMiningProcessAsFailed(Long miningProcessId, String initiatorUserUuid, MiningProcessError error) throws AppianException {
        MiningProcess miningProcess = miningProcessService.getById(miningProcessId);
        if (miningProcess != null) {
            miningProcess.setSyncStatus(MiningSyncStatus.SYNC_FAILED);
            miningProcess.setFailedUpdateMs(System.currentTimeMillis());
            miningProcess.setFailedUpdateByUserUuid(initiatorUserUuid);
            miningProcess.setMostRecentErrorJson(new MiningProcessErrorSerializer().toJson(error));
            miningProcessService.update(miningProcess);
        }
    }

    // The code and args carried by the exception or one of its causes, else the generic create or update failure.
    private static MiningProcessError getError(Exception e, boolean isForUpdate) {
        // Both lookups walk the cause chain, so an exception wrapped inside, say, a
        // RuntimeException is still found.
        ProcessSyncException processSyncException = ExceptionUtils.throwableOfType(e, ProcessSyncException.class);
        AppianException appianException = ExceptionUtils.throwableOfType(e, AppianException.class);
        // ProcessSyncException takes precedence: if the chain holds both types, its code and args
        // are used.
        ErrorCode errorCode = processSyncException != null ? processSyncException.getErrorCode()
                : appianException != null ? appianException.getErrorCode() : null;
        if (errorCode != null) {
            Object[] args = processSyncException != null ? processSyncException.getArgs() : appianException.getArgs();
            // Each arg is turned into a string; args {3, null} give the list ["3", "null"].
            return new MiningProcessError(errorCode, Arrays.stream(args).map(String::valueOf).toList());
        }
        // With no coded exception in the chain, the generic failure is chosen by direction, update
        // or create.
        return new MiningProcessError(isForUpdate ? ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE : ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE);
    }
}
