// Stand-in for the host platform's scheduler configuration base: reads <prefix>.<key> system properties.
package com.torneno.quartz.config;

public abstract class AbstractSchedulerConfiguration {

  private final String prefix;

  protected AbstractSchedulerConfiguration(String prefix) {
    this.prefix = prefix;
  }

  protected abstract int getDefaultThreadCount();

  protected String getString(String key, String defaultValue) {
    return System.getProperty(prefix + "." + key, defaultValue);
  }

  /** Property <prefix>.threadCount, else getDefaultThreadCount(). */
  public int getThreadCount() {
    return Integer.getInteger(prefix + ".threadCount", getDefaultThreadCount());
  }
}
