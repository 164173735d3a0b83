// Stand-in for the host platform's Stats: summary figures of a sample of numbers.
package com.appian.dl.core.stats;

public class Stats {

  private final double min;
  private final double max;
  private final double sum;
  private final long count;

  Stats(double min, double max, double sum, long count) {
    this.min = min;
    this.max = max;
    this.sum = sum;
    this.count = count;
  }

  // An empty sample gives 0 for every figure.
  public double getMax() {
    return max;
  }

  public double getMin() {
    return min;
  }

  public double getAverage() {
    return count == 0 ? 0 : sum / count;
  }

  public double getSum() {
    return sum;
  }

  public long getCount() {
    return count;
  }
}
