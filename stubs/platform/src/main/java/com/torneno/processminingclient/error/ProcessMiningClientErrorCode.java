// Stand-in for the host platform's ProcessMiningClientErrorCode: the failure kinds of Process Mining calls.
package com.torneno.processminingclient.error;

public enum ProcessMiningClientErrorCode {
  RESOURCE_NOT_FOUND,
  FAILED_TO_COMMUNICATE_WITH_SERVER,
  INVALID_CREDENTIALS,
  BAD_REQUEST,
  GATEWAY_TIMEOUT,
  SEMANTIC_RESPONSE_ERROR
}
