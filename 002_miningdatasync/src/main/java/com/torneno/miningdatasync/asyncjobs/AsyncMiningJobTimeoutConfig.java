/*
 * Reads the async job timeout in hours from the conf.mining.async bundle key "timeout", defaulting
 * to 6. The poller turns it into milliseconds.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.torneno.common.config.AbstractConfiguration;

public class AsyncMiningJobTimeoutConfig extends AbstractConfiguration {

  private static final String RESOURCE_BUNDLE = "conf.mining.async";
  private static final int DEFAULT_VALUE = 6;

  public AsyncMiningJobTimeoutConfig() {
    super(RESOURCE_BUNDLE, true);
  }

  /***
   * Timeout is configured in hours
   */
  public long getTimeout() {
    return getInt("timeout", DEFAULT_VALUE);
  }
}
