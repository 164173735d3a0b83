/*
 * Supplies the high water mark thresholds for the async mining job poller, reading each from
 * configuration and falling back to a default of 100 queued jobs or a 3 second processing time.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.torneno.common.config.AbstractConfiguration;
import com.atlassian.core.util.DateUtils;

import java.util.concurrent.TimeUnit;

public class AsyncMiningJobKafkaConfiguration extends AbstractConfiguration {
    /**
     * Held in milliseconds: TimeUnit.SECONDS.toMillis(3) gives 3000.
     */
    private static final long DEFAULT_ASYNC_MINING_JOB_CURRENT_PROCESSING_TIME_HIGH_WATER_MARK_MS = TimeUnit.SECONDS.toMillis(3);
    private static final int DEFAULT_ASYNC_MINING_JOB_COUNT_HIGH_WATER_MARK = 100;

    public AsyncMiningJobKafkaConfiguration() {
        super("conf.mining.asyncJobPoller", true);
    }

    public long getHighWaterMarkQueueSize() {
        // The int from getPositiveInt is widened to the long return type.
        return getPositiveInt("asyncMiningJob.highWaterMark.COUNT", DEFAULT_ASYNC_MINING_JOB_COUNT_HIGH_WATER_MARK);
    }

    public double getHighWaterMarkTimeSec() {
        return getDuration("asyncMiningJob.highWaterMark.CURRENT_PROCESSING_TIME_PERIOD", DateUtils.Duration.SECOND, DEFAULT_ASYNC_MINING_JOB_CURRENT_PROCESSING_TIME_HIGH_WATER_MARK_MS);
    }
}
