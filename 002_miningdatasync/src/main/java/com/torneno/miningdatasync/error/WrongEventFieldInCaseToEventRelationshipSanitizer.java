/*
 * Maps the error code for a wrong event field on a case-to-event relationship to the resource key
 * of its sanitized message.
 */
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class WrongEventFieldInCaseToEventRelationshipSanitizer
    implements MiningProcessErrorSanitizer {

  /**
   * getResourceKeyForSanitizedErrorMessage returns this constant.
   */
  static final String RESOURCE_KEY_FOR_WRONG_EVENT_FLD_IN_CASE_TO_EVENT_RELS_SANITIZED_ERROR_MESSAGE =
      "miningDataSync.error.sanitizedErrorMessage.APNX-1-4579-026";

  @Override
  public ErrorCode getErrorCode() {
    return ErrorCode.MINING_PROCESS_WRONG_EVENT_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP;
  }

  @Override
  public String getResourceKeyForSanitizedErrorMessage() {
    return RESOURCE_KEY_FOR_WRONG_EVENT_FLD_IN_CASE_TO_EVENT_RELS_SANITIZED_ERROR_MESSAGE;
  }
}
