package com.torneno.miningdatasync.schedule;

/**
 * Day of a weekly sync, numbered as Quartz numbers days (SUNDAY = 1 ... SATURDAY = 7); stored as a
 * byte.
 */
public enum MiningScheduleDayOfWeek {
  /**
   * The stored value is ordinal() + 1, so reordering the constants changes the meaning of stored
   * days.
   */
  SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

  public byte getValue() {
    return (byte) (ordinal() + 1);
  }

  public static MiningScheduleDayOfWeek getByValue(byte value) {
    // getByValue(2) gives MONDAY, while 0 or 8 throws.
    if (value < 1 || value > 7) {
      throw new IllegalArgumentException("Invalid day of week: " + value);
    }
    return values()[value - 1];
  }
}
