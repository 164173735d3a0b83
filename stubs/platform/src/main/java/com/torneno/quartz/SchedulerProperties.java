// Stand-in for the host platform's Quartz settings: an in-memory job store on daemon threads.
package com.torneno.quartz;

import com.torneno.quartz.config.AbstractSchedulerConfiguration;
import com.torneno.rdbms.datasource.DataSourceConfig;

import java.util.Properties;

public final class SchedulerProperties {

  private SchedulerProperties() {
  }

  /** Jobs and triggers live in a RAMJobStore, so the data source is not used and schedules end with the JVM. */
  public static Properties getDefaultProperties(
      AbstractSchedulerConfiguration configuration, DataSourceConfig dataSourceConfig, String instanceName) {
    Properties properties = new Properties();
    properties.setProperty("org.quartz.scheduler.instanceName", instanceName);
    properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
    properties.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
    properties.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
    properties.setProperty("org.quartz.threadPool.threadCount", Integer.toString(configuration.getThreadCount()));
    properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
    properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
    return properties;
  }
}
