// Stand-in for the host platform's product metrics aggregator: sums recorded values per metric key in memory.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProductMetricsAggregatedDataCollector {

  private static final Map<String, Long> DATA = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {
  }

  public static void recordData(String metricKey, long value) {
    DATA.merge(metricKey, value, Long::sum);
  }
}
