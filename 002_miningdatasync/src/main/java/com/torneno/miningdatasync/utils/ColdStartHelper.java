package com.torneno.miningdatasync.utils;

import com.torneno.miningdatasync.error.ColdStartTimeoutExceededException;
import com.torneno.processminingclient.error.ProcessMiningClientException;

/**
 * Waits until the Process Mining instance holding a log is warm.
 */
public interface ColdStartHelper {
  /**
   * Both durations are in milliseconds. Timing out raises ColdStartTimeoutExceededException.
   */
  void pollLogForWarmInstance(String logId, long pollIntervalMs, long maxPollingDurationMs)
      throws ColdStartTimeoutExceededException, ProcessMiningClientException;
}
