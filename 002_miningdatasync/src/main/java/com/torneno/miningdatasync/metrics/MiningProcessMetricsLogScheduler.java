/*
 * Periodically logs one row of mining process metrics. On each run, the runnable asks
 * MiningProcessService for a stats snapshot, converts it with MiningProcessMetrics.getStatsAsList
 * and writes it at INFO. The base scheduler also gets the enabled check, tied to the logger's INFO
 * level, and the period from MonitoringConfiguration.
 */
package com.torneno.miningdatasync.metrics;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.miningdatasync.data.MiningProcessService;

import org.apache.log4j.Logger;

public class MiningProcessMetricsLogScheduler extends AbstractLogScheduler {

    public static final Logger PHQ_PROCESS_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.phq-process");

    private MonitoringConfiguration config;
    private MiningProcessService miningProcessService;

    public MiningProcessMetricsLogScheduler(MonitoringConfiguration config, MiningProcessService miningProcessService) {
        this.config = config;
        this.miningProcessService = miningProcessService;
    }

    @Override
    protected Runnable getLoggingRunnable() {
        // Stats are fetched inside the runnable, so each run logs values read at that run rather
        // than at construction.
        return () -> {
            MiningProcessStats miningProcessStats = miningProcessService.getMiningProcessesStats();
            PHQ_PROCESS_METRICS_LOG.info(MiningProcessMetrics.getStatsAsList(miningProcessStats));
        };
    }

    @Override
    protected boolean isLoggingEnabled() {
        return PHQ_PROCESS_METRICS_LOG.isInfoEnabled();
    }

    @Override
    protected long getLogPeriodMs() {
        return config.getMiningProcessMetricsPeriodMs();
    }
}
