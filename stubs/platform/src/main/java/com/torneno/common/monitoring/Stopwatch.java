// Stand-in for the host platform's Stopwatch: measures the time elapsed since it was created.
package com.torneno.common.monitoring;

import java.util.concurrent.TimeUnit;

public class Stopwatch {

  private final long startNanos = System.nanoTime();

  public long measureMillis() {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
  }
}
