// Stand-in for the host platform's ProcessMiningClientResult: success flag plus the value a query returned.
package com.torneno.processmining.utils;

public class ProcessMiningClientResult {
  private final boolean success;
  private final Result result;

  public ProcessMiningClientResult(boolean success, Object value) {
    this.success = success;
    this.result = new Result(new RuntimeValue(value));
  }

  public boolean isSuccess() {
    return success;
  }

  public Result getResult() {
    return result;
  }

  public static class Result {
    private final RuntimeValue runtimeValue;

    Result(RuntimeValue runtimeValue) {
      this.runtimeValue = runtimeValue;
    }

    public RuntimeValue getRuntimeValue() {
      return runtimeValue;
    }
  }

  public static class RuntimeValue {
    private final Object value;

    RuntimeValue(Object value) {
      this.value = value;
    }

    public Object getValue() {
      return value;
    }
  }
}
