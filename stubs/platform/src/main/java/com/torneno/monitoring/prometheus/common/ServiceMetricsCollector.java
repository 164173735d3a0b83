// Stand-in for the host platform's Prometheus collector base: builds metrics named appian_<subsystem><name> in the default registry.
package com.torneno.monitoring.prometheus.common;

import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

public abstract class ServiceMetricsCollector {

  private static final String NAMESPACE = "appian";

  private final String subsystem;

  protected ServiceMetricsCollector(String subsystem) {
    this.subsystem = subsystem;
  }

  protected Gauge buildGauge(String name, String help, String... labels) {
    return Gauge.build().namespace(NAMESPACE).name(subsystem + name).help(help).labelNames(labels).register();
  }

  protected Histogram buildHistogram(String name, String help, double[] buckets, String... labels) {
    return Histogram.build().namespace(NAMESPACE).name(subsystem + name).help(help).buckets(buckets)
        .labelNames(labels).register();
  }
}
