// Stand-in for the host platform's error-code contract: a code string with a message template.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

public interface AppianErrorCode {

  /** The message of this code in the formatter's locale, with {0}, {1}... filled from args. */
  String getMessage(LocaleFormatter formatter, Object... args);

  /** The constant whose toString() is the given code string, or null when none is. */
  static AppianErrorCode toErrorCode(String code) {
    if (code == null) {
      return null;
    }
    for (ErrorCode errorCode : ErrorCode.values()) {
      if (errorCode.toString().equals(code)) {
        return errorCode;
      }
    }
    return null;
  }
}
