/*
 * Maps an async mining job polling message to a flat nine-element list for Transit and rebuilds it
 * from that list. rep writes the polling info fields, then the upload start and last polling
 * timestamps, the retry count and the metrics map; fromRep and its helper read each slot back by
 * the index constants below. Both sides share one tag, the key the read handler is registered
 * under.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.WriteHandler;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AsyncMiningJobMessageTransitMarshaller implements WriteHandler<AsyncMiningJobPollingMessage, List>, ReadHandler<AsyncMiningJobPollingMessage, List> {

    public static final String ASYNC_MINING_JOB_MESSAGE_TAG = "ASYNC_MINING_JOB_MESSAGE_TAG";

    /**
     * Indices must match the order of values in rep; inserting or reordering a field means
     * changing both sides, or older messages will decode into the wrong slots.
     */
    private static final int UUID_INDEX = 0;
    private static final int MINING_PROCESS_ID_INDEX = 1;
    private static final int IS_FOR_UPDATE_INDEX = 2;
    private static final int USER_UUID_INDEX = 3;
    private static final int CUSTOM_FIELD_REQUEST_SERIALIZED_INDEX = 4;
    private static final int JOB_UPLOAD_START_TS_INDEX = 5;
    private static final int POLLING_TS_INDEX = 6;
    private static final int NUM_OF_RETRIES_INDEX = 7;
    private static final int METRIC_MAP_INDEX = 8;

    @Override
    public AsyncMiningJobPollingMessage fromRep(List list) {
        final String asyncJobUuid = (String) list.get(UUID_INDEX);
        final AsyncMiningJobPollingInfo asyncMiningJobPollingInfo = getAsyncMiningJobPollingInfo(list, asyncJobUuid);
        // The (long) cast unboxes a Long from the decoded list; a value of another boxed type
        // raises ClassCastException.
        final long uploadStartTs = (long) list.get(JOB_UPLOAD_START_TS_INDEX);
        final long lastPollingTs = (long) list.get(POLLING_TS_INDEX);

        final long numOfRetriesAfterExceptions = (long) list.get(NUM_OF_RETRIES_INDEX);
        return new AsyncMiningJobPollingMessage(asyncMiningJobPollingInfo, uploadStartTs, lastPollingTs, numOfRetriesAfterExceptions);
    }

    @Override
    public String tag(AsyncMiningJobPollingMessage message) {
        return ASYNC_MINING_JOB_MESSAGE_TAG;
    }

    @Override
    public List rep(AsyncMiningJobPollingMessage message) {
        final AsyncMiningJobPollingInfo asyncMiningJobPollingInfo = message.getAsyncMiningJobPollingInfo();
        // Position 0 holds the job id, 1 the process id, 2 the update flag, 3 the audit user, 4
        // the serialized custom field request, 5 and 6 the timestamps, 7 the retry count and 8 the
        // metrics map.
        return Lists.newArrayList(asyncMiningJobPollingInfo.asyncMiningJobId(),
                                  asyncMiningJobPollingInfo.miningProcessId(),
                                  asyncMiningJobPollingInfo.isForUpdate(),
                                  asyncMiningJobPollingInfo.userUuidForAudit(),
                                  asyncMiningJobPollingInfo.customFieldRequestSerialized(),
                                  message.getAsyncUploadJobStartTs(),
                                  message.getLastPollingTs(),
                                  message.getNumOfRetriesAfterExceptions(),
                                  message.getAsyncMiningJobPollingInfo().metricsMap());
    }

    @Override
    public String stringRep(AsyncMiningJobPollingMessage message) {
        return message.toString();
    }

    /**
     * Returning this means the verbose form uses the same list representation.
     */
    public WriteHandler getVerboseHandler() {
        return this;
    }

    @NotNull
    private static AsyncMiningJobPollingInfo getAsyncMiningJobPollingInfo(final List list, final String asyncJobUuid) {
        final long miningProcessId = (long) list.get(MINING_PROCESS_ID_INDEX);
        final boolean isForUpdate = (boolean) list.get(IS_FOR_UPDATE_INDEX);
        final String userUuid = (String) list.get(USER_UUID_INDEX);
        final String customFieldRequest = (String) list.get(CUSTOM_FIELD_REQUEST_SERIALIZED_INDEX);
        // The cast is unchecked; map keys come back as header objects only when the header read
        // handler is registered for decoding.
        Map<ProcessInsightsLoggerHeaders, Object> metricMap = (Map) list.get(METRIC_MAP_INDEX);
        return new AsyncMiningJobPollingInfo(asyncJobUuid, miningProcessId, isForUpdate, userUuid, customFieldRequest, metricMap);
    }
}
