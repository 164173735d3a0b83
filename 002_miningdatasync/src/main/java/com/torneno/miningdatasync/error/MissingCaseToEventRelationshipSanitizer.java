/*
 * Maps the missing case-to-event relationship error code to the resource key of its sanitized
 * message.
 */
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class MissingCaseToEventRelationshipSanitizer implements MiningProcessErrorSanitizer {

  /**
   * Package-private so that code in the same package can refer to the key.
   */
  static final String RESOURCE_KEY_FOR_MISSING_CASE_TO_EVENT_REL_SANITIZED_ERROR_MESSAGE =
      "miningDataSync.error.sanitizedErrorMessage.APNX-1-4579-011";

  @Override
  public ErrorCode getErrorCode() {
    return ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP;
  }

  @Override
  public String getResourceKeyForSanitizedErrorMessage() {
    return RESOURCE_KEY_FOR_MISSING_CASE_TO_EVENT_REL_SANITIZED_ERROR_MESSAGE;
  }
}
