package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

/**
 * Implement an interface if you can sanitize the painter's error message when the painter is not the data steward
 * and later update {@link MiningProcessErrorTransformerRegistry} to inject the sanitizer. Data stewards
 * can see the complete error message.
 * This is used to hide case record and/or variable values from users who are not data stewards.
 */
public interface MiningProcessErrorSanitizer {
  /**
   * Get the error code that can be sanitized
   * @return the error code
   */
  ErrorCode getErrorCode();

  /**
   * String for a sanitized message
   * @return a specific resource key for a sanitized error message to be used when the user is not a data steward
   */
  String getResourceKeyForSanitizedErrorMessage();
}
