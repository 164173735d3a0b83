// Stand-in for the host platform's ObjectNotFoundException: no object has the given id or uuid.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ObjectNotFoundException extends AppianException {
  private final Object key;

  public ObjectNotFoundException(Long id, ErrorCode errorCode) {
    super(errorCode, null, new Object[] {id});
    this.key = id;
  }

  public ObjectNotFoundException(String uuid, ErrorCode errorCode) {
    super(errorCode, null, new Object[] {uuid});
    this.key = uuid;
  }
}
