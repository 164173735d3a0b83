/*
 * Spring configuration that builds the metrics log scheduler from the monitoring configuration and
 * mining process service beans.
 */
package com.torneno.miningdatasync.metrics;

import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.common.monitoring.MonitoringSharedSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * Importing these configurations brings their beans into the same context as the scheduler bean
 * defined below.
 */
@Import({MiningProcessServiceSpringConfig.class, MonitoringSharedSpringConfig.class})
public class MiningProcessMetricsSpringConfig {

    @Bean
    public MiningProcessMetricsLogScheduler miningProcessMetricsLogScheduler(
            MonitoringConfiguration monitoringConfiguration,
            MiningProcessService miningProcessService) {
        return new MiningProcessMetricsLogScheduler(monitoringConfiguration, miningProcessService);
    }
}
