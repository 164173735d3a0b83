// Stand-in for the host data service client's exception: carries the service's error code.
package com.appian.data.client;

public class AdsException extends RuntimeException {
  private final String code;

  public AdsException(String code) {
    super(code);
    this.code = code;
  }

  public AdsException(String code, Throwable cause) {
    super(code, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
