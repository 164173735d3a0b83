// Stand-in for the host platform's configuration base class: reads "<prefix>.<key>" from the system properties.
package com.torneno.common.config;

import com.atlassian.core.util.DateUtils;

public abstract class AbstractConfiguration {
  private final String prefix;

  /** The flag is accepted for the callers' sake and has no effect here. */
  protected AbstractConfiguration(String prefix, boolean flag) {
    this.prefix = prefix;
  }

  protected String getString(String key, String defaultValue) {
    String value = System.getProperty(prefix + "." + key);
    return value == null || value.isBlank() ? defaultValue : value.trim();
  }

  protected int getInt(String key, int defaultValue) {
    String value = getString(key, null);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  /** A configured value below 1 falls back to the default. */
  protected int getPositiveInt(String key, int defaultValue) {
    int value = getInt(key, defaultValue);
    return value > 0 ? value : defaultValue;
  }

  /**
   * The duration in the given unit. The configured value is milliseconds, or a number with the suffix
   * ms, s, m, h or d; the default is milliseconds. E.g. default 3000 read as SECOND gives 3.0.
   */
  protected double getDuration(String key, DateUtils.Duration unit, long defaultMs) {
    String value = getString(key, null);
    long ms = value == null ? defaultMs : parseMillis(value);
    return (double) ms / unit.getMilliseconds();
  }

  private static long parseMillis(String value) {
    String v = value.toLowerCase();
    if (v.endsWith("ms")) {
      return Long.parseLong(v.substring(0, v.length() - 2).trim());
    }
    long factor;
    switch (v.charAt(v.length() - 1)) {
      case 's': factor = DateUtils.Duration.SECOND.getMilliseconds(); break;
      case 'm': factor = DateUtils.Duration.MINUTE.getMilliseconds(); break;
      case 'h': factor = DateUtils.Duration.HOUR.getMilliseconds(); break;
      case 'd': factor = DateUtils.Duration.DAY.getMilliseconds(); break;
      default: return Long.parseLong(v);
    }
    return Long.parseLong(v.substring(0, v.length() - 1).trim()) * factor;
  }
}
