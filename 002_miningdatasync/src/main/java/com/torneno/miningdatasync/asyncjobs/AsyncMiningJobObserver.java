package com.torneno.miningdatasync.asyncjobs;

import java.util.Date;

/**
 * any services that needs to know about the lifecycle of an Async Mining Job can subscribe to the observable.
 */
public interface AsyncMiningJobObserver {
    /**
     *
     * @param info is the data model describing the Job
     * @param asyncUploadJobStartTs the Date itself when the job began
     * @param status a string describing the status of the async job
     */
    void onAsyncJobFinished(AsyncMiningJobPollingInfo info, Date asyncUploadJobStartTs, String status) throws Exception;
}
