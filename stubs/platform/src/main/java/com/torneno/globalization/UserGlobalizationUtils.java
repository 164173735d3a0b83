// Stand-in for the host platform's globalization settings: the primary time zone of the site is UTC.
package com.torneno.globalization;

import java.util.TimeZone;

public final class UserGlobalizationUtils {
  private UserGlobalizationUtils() {
  }

  public static TimeZone getPrimaryTimeZone() {
    return TimeZone.getTimeZone("UTC");
  }
}
