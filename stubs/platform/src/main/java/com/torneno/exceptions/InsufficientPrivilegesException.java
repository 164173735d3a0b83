// Stand-in for the host platform's InsufficientPrivilegesException: the user may not act on the object.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InsufficientPrivilegesException extends AppianException {
  private final String username;
  private final String uuid;

  public InsufficientPrivilegesException(String username, String uuid, ErrorCode errorCode, Object[] args) {
    super(errorCode, null, args);
    this.username = username;
    this.uuid = uuid;
  }
}
