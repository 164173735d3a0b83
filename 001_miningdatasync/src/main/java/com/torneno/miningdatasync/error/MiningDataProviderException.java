package com.torneno.miningdatasync.error;

/**
 * A general exception to be used with an implementation of a MiningDataProvider.
 */
public class MiningDataProviderException extends Exception {
  /**
   * Checked wrapper for failures raised by a mining data provider.
   */
  public MiningDataProviderException(String message) {
    super(message);
  }

  public MiningDataProviderException(String message, Throwable cause) {
    super(message, cause);
  }
}
