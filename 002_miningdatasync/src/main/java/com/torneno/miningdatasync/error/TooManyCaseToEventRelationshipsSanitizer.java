/*
 * Maps the error code for too many case-to-event relationships to the resource key of its
 * sanitized message.
 */
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class TooManyCaseToEventRelationshipsSanitizer implements MiningProcessErrorSanitizer {

  /**
   * getResourceKeyForSanitizedErrorMessage returns this constant.
   */
  static final String RESOURCE_KEY_FOR_TOO_MANY_CASE_TO_EVENT_RELS_SANITIZED_ERROR_MESSAGE =
      "miningDataSync.error.sanitizedErrorMessage.APNX-1-4579-015";

  @Override
  public ErrorCode getErrorCode() {
    return ErrorCode.MINING_PROCESS_TOO_MANY_CASE_TO_EVENT_RELATIONSHIPS;
  }

  @Override
  public String getResourceKeyForSanitizedErrorMessage() {
    return RESOURCE_KEY_FOR_TOO_MANY_CASE_TO_EVENT_RELS_SANITIZED_ERROR_MESSAGE;
  }
}
