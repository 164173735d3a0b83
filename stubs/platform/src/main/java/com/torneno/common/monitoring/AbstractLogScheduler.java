// Stand-in for the host platform's periodic log scheduler: runs a logging task on a daemon thread while the context runs.
package com.torneno.common.monitoring;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

public abstract class AbstractLogScheduler implements SmartLifecycle {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractLogScheduler.class);

  private ScheduledExecutorService executor;

  protected abstract Runnable getLoggingRunnable();

  protected abstract boolean isLoggingEnabled();

  protected abstract long getLogPeriodMs();

  /** One period's work: runs the logging task when logging is enabled; failures are logged, not thrown. */
  public void runOnce() {
    if (!isLoggingEnabled()) {
      return;
    }
    try {
      getLoggingRunnable().run();
    } catch (RuntimeException e) {
      LOG.warn("{} failed", getClass().getSimpleName(), e);
    }
  }

  @Override
  public synchronized void start() {
    long periodMs = getLogPeriodMs();
    if (executor != null || periodMs <= 0) {
      return;
    }
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, getClass().getSimpleName());
      thread.setDaemon(true);
      return thread;
    });
    executor.scheduleAtFixedRate(this::runOnce, periodMs, periodMs, TimeUnit.MILLISECONDS);
  }

  @Override
  public synchronized void stop() {
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
  }

  @Override
  public synchronized boolean isRunning() {
    return executor != null;
  }
}
