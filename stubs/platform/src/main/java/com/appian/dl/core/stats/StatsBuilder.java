// Stand-in for the host platform's StatsBuilder: collects numbers and summarises them as Stats.
package com.appian.dl.core.stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatsBuilder {

  private final List<Double> values = new ArrayList<>();

  public StatsBuilder add(Collection<? extends Number> numbers) {
    numbers.forEach(n -> values.add(n.doubleValue()));
    return this;
  }

  public Stats stats() {
    if (values.isEmpty()) {
      return new Stats(0, 0, 0, 0);
    }
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    double sum = 0;
    for (double v : values) {
      min = Math.min(min, v);
      max = Math.max(max, v);
      sum += v;
    }
    return new Stats(min, max, sum, values.size());
  }
}
