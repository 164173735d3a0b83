/*
 * Exposes one `ProcessInsightsDataMetricLogger` as a Spring bean so injected callers share that
 * instance.
 */
package com.torneno.miningdatasync.metrics;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessInsightsDataMetricSpringConfig {
  @Bean
  ProcessInsightsDataMetricLogger processInsightsDataMetricLogger() {
    return new ProcessInsightsDataMetricLogger();
  }
}
