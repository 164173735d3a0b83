/*
 * Maps the error code for a sync that failed for lack of record data to the resource key of its
 * sanitized message.
 */
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class NoRecordDataSanitizer implements MiningProcessErrorSanitizer {

  static final String RESOURCE_KEY_FOR_NO_RECORD_DATA_SANITIZED_ERROR_MESSAGE =
      "miningDataSync.error.sanitizedErrorMessage.APNX-1-4579-016";

  @Override
  public ErrorCode getErrorCode() {
    return ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA;
  }

  @Override
  public String getResourceKeyForSanitizedErrorMessage() {
    return RESOURCE_KEY_FOR_NO_RECORD_DATA_SANITIZED_ERROR_MESSAGE;
  }
}
