// Stand-in for the DateUtils utility library class: only its Duration units are used.
package com.atlassian.core.util;

public class DateUtils {
  public enum Duration {
    SECOND(1000L), MINUTE(60_000L), HOUR(3_600_000L), DAY(86_400_000L);

    private final long milliseconds;

    Duration(long milliseconds) {
      this.milliseconds = milliseconds;
    }

    public long getMilliseconds() {
      return milliseconds;
    }
  }
}
