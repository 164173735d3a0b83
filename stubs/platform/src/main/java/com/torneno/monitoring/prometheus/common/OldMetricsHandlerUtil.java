// Stand-in for the host platform's metric rename helper: no metric has been renamed, so there is no suffix.
package com.torneno.monitoring.prometheus.common;

public final class OldMetricsHandlerUtil {

  private OldMetricsHandlerUtil() {
  }

  public static String provideRenameSuffix(String namespace, String subsystem, String metricName) {
    return "";
  }
}
