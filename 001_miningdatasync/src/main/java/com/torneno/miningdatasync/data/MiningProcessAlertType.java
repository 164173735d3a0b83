/*
 * Maps each alert type to a stored byte code and converts a code back to its type.
 */
package com.torneno.miningdatasync.data;

public enum MiningProcessAlertType {

  AUTO_REMAPPED_TO_DESCRIPTIVE((byte) 0);

  private final byte value;

  private MiningProcessAlertType(byte value) {
    this.value = value;
  }

  public byte getValue() {
    return this.value;
  }

  /**
   * Scans all constants for a matching code: valueOf((byte) 0) returns
   * AUTO_REMAPPED_TO_DESCRIPTIVE, and any other byte throws IllegalArgumentException. It
   * overloads, not replaces, the built-in valueOf(String).
   */
  public static MiningProcessAlertType valueOf(byte value) {
    for (MiningProcessAlertType alertType : MiningProcessAlertType.values()) {
      if (alertType.getValue() == value) {
        return alertType;
      }
    }
    throw new IllegalArgumentException("unknown alert type value [" + value + "]");
  }

}
