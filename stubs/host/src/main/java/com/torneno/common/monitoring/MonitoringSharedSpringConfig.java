// Stand-in for the host platform's shared monitoring configuration: provides MonitoringConfiguration.
package com.torneno.common.monitoring;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MonitoringSharedSpringConfig {

  /** Period from system property conf.monitoring.miningProcessMetricsPeriodMs, default one hour. */
  @Bean
  public MonitoringConfiguration monitoringConfiguration() {
    return new MonitoringConfiguration(
        Long.getLong("conf.monitoring.miningProcessMetricsPeriodMs", TimeUnit.HOURS.toMillis(1)));
  }
}
