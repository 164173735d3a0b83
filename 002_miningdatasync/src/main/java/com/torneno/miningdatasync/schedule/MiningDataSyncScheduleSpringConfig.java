/*
 * Wires the mining sync scheduler into Spring. The imported configurations add the data-source,
 * async-job and security configurations to the context. `MiningSyncSchedulerConfiguration` is
 * registered as its own bean and then injected, together with `DataSourceConfig` and
 * `SecurityContextProvider`, into `MiningScheduleManagerImpl`. That implementation is exposed
 * under the `MiningScheduleManager` type.
 */
package com.torneno.miningdatasync.schedule;

import com.torneno.common.config.DataSourceConfigSpringConfig;
import com.torneno.miningdatasync.asyncjobs.MiningDataSyncAsyncJobsSpringConfig;
import com.torneno.rdbms.datasource.DataSourceConfig;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
  DataSourceConfigSpringConfig.class,
  MiningDataSyncAsyncJobsSpringConfig.class,
  SecuritySpringConfig.class,
})
public class MiningDataSyncScheduleSpringConfig {
  @Bean
  public MiningSyncSchedulerConfiguration miningSyncSchedulerConfiguration() {
    return new MiningSyncSchedulerConfiguration();
  }

  // Spring resolves each parameter by type from the context. The constructor takes them in a
  // different order (scheduler configuration, data source, security), so keep the call aligned if
  // its signature changes.
  @Bean
  public MiningScheduleManager scheduleManagerForMining(
      DataSourceConfig dataSourceConfig,
      MiningSyncSchedulerConfiguration miningSyncSchedulerConfiguration,
      SecurityContextProvider securityContextProvider
  ) {
    return new MiningScheduleManagerImpl(miningSyncSchedulerConfiguration, dataSourceConfig, securityContextProvider);
  }
}
