// Stand-in for the host platform's data source configuration: provides the DataSourceConfig bean.
package com.torneno.common.config;

import com.torneno.rdbms.datasource.DataSourceConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataSourceConfigSpringConfig {

  @Bean
  public DataSourceConfig dataSourceConfig() {
    return new DataSourceConfig();
  }
}
