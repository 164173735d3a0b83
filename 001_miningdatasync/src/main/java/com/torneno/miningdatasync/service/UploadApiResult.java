/*
 * Result of an upload call holding exactly one of an event log ID, for a load that finished at
 * once, or an async job ID, for one still running.
 */
package com.torneno.miningdatasync.service;

public record UploadApiResult(String eventLogId, String asyncJobId) {
    @Deprecated
    public UploadApiResult {
        // Both set or both null throws IllegalStateException, so isAsync alone decides which field
        // to read.
        if (eventLogId != null && asyncJobId != null) {
            throw new IllegalStateException("eventLogId and asyncJobId cannot both be set");
        }
        if (eventLogId == null && asyncJobId == null) {
            throw new IllegalStateException("One of (eventLogId, asyncJobId) must be set");
        }
    }

    public static UploadApiResult forAsyncJob(String asyncJobId) {
        return new UploadApiResult(null, asyncJobId);
    }

    public static UploadApiResult forSyncJob(String eventLogId) {
        return new UploadApiResult(eventLogId, null);
    }

    public boolean isAsync() {
        return asyncJobId != null;
    }
}
