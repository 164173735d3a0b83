/*
 * Aggregates the mining data sync Spring configuration by importing the function, data, service,
 * schedule, error, metrics, process-service and API configurations, and registers three feature
 * toggle definitions as beans. Each bean pairs a public key constant with a default state: both
 * find-and-replace toggles default to enabled and the record query Parquet export toggle defaults
 * to disabled.
 */
package com.torneno.miningdatasync;

import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.miningdatasync.data.MiningDataSyncDataSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.error.MiningProcessErrorSpringConfig;
import com.torneno.miningdatasync.function.MiningDataSyncFunctionsSpringConfig;
import com.torneno.miningdatasync.metrics.MiningProcessMetricsSpringConfig;
import com.torneno.miningdatasync.schedule.MiningDataSyncScheduleSpringConfig;
import com.torneno.miningdatasync.service.MiningDataSyncServiceSpringConfig;
import com.torneno.miningdatasync.service.ProcessMiningApiSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    MiningDataSyncFunctionsSpringConfig.class,
    MiningDataSyncDataSpringConfig.class,
    MiningDataSyncServiceSpringConfig.class,
    MiningDataSyncScheduleSpringConfig.class,
    MiningProcessErrorSpringConfig.class,
    MiningProcessMetricsSpringConfig.class,
    MiningProcessServiceSpringConfig.class,
    ProcessMiningApiSpringConfig.class
})
public class MiningDataSyncSpringConfig {
    // Keys are public constants so other code can look up the same toggles by name; changing a
    // string changes which toggle is registered.
    public static final String FIND_AND_REPLACE_CUSTOM_ATTRIBUTE_FT_KEY = "ae.process-setup.find-and-replace-custom-attribute";
    public static final String FIND_AND_REPLACE_ENHANCEMENTS_FT_KEY = "ae.process-setup.find-and-replace-enhancements";
    public static final String RECORD_QUERY_PARQUET_EXPORT_FEATURE_TOGGLE = "ae.mining-scalability.record-query-parquet-export";

    @Bean
    FeatureToggleDefinition processSetupFindAndReplaceAnalystCustomField() {
        return new FeatureToggleDefinition(FIND_AND_REPLACE_CUSTOM_ATTRIBUTE_FT_KEY, true);
    }

    @Bean
    FeatureToggleDefinition processSetupFindAndReplaceEnhancements() {
        return new FeatureToggleDefinition(FIND_AND_REPLACE_ENHANCEMENTS_FT_KEY, true);
    }

    @Bean
    public FeatureToggleDefinition processSetupRecordQueryParquet() {return new FeatureToggleDefinition(RECORD_QUERY_PARQUET_EXPORT_FEATURE_TOGGLE, false);}
}
