package com.torneno.miningdatasync.error;

/**
* The mining process was not found. Possible reasons why it could not be found
* - It may have already been deleted.
* - The painter may have configured the wrong environment.
*/
public class MiningProcessNotFoundException extends Exception {
  /**
   * Raised when the mining process cannot be found, for example after deletion or with a wrong
   * environment.
   */
  public MiningProcessNotFoundException(String message) {
    super(message);
  }
}
