/*
 * Supplies settings for the mining sync Quartz scheduler, read from the conf.mining.sync.scheduler
 * resource bundle, with one worker thread by default.
 */
package com.torneno.miningdatasync.schedule;

import com.torneno.quartz.config.AbstractSchedulerConfiguration;

public class MiningSyncSchedulerConfiguration extends AbstractSchedulerConfiguration {

    private static final String RESOURCE_BUNDLE = "conf.mining.sync.scheduler";
    private static final String CRON_EXPRESSION_KEY = "cronExpression";
    private static final int DEFAULT_THREAD_COUNT = 1;
    /**
     * These Quartz cron fields give second 0, minute 0 and hour 3 on any day, a daily run at
     * 03:00.
     */
    private static final String DEFAULT_CRON_EXPRESSION = "0 0 3 ? * *";

    public MiningSyncSchedulerConfiguration() {
        super(RESOURCE_BUNDLE);
    }

    protected int getDefaultThreadCount() {
        return DEFAULT_THREAD_COUNT;
    }

    public String getCronExpression() {
        return getString(CRON_EXPRESSION_KEY, DEFAULT_CRON_EXPRESSION);
    }
}
