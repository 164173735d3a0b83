// Stand-in for the host platform's generated warm-up status answer of a log.
package com.torneno.processminingclient.generated.model;

public class ApiV3LogsLogIdThorGet200Response {
  public enum StatusEnum { UP, DOWN }

  private StatusEnum status;

  public ApiV3LogsLogIdThorGet200Response status(StatusEnum status) {
    this.status = status;
    return this;
  }

  public StatusEnum getStatus() {
    return status;
  }
}
