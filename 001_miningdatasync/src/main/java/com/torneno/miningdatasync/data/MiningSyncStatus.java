/*
 * Fixes a byte index for each sync status and converts an index back to its status.
 */
package com.torneno.miningdatasync.data;

/**
 * The current sync status for a given Process Mining Process.
 */
public enum MiningSyncStatus {

  NOT_SYNCED((byte) 0),
  SYNC_IN_PROGRESS((byte) 1),
  SYNC_SUCCESSFUL((byte) 2),
  SYNC_FAILED((byte) 3);

  private final byte index;

  MiningSyncStatus(byte index) {
    this.index = index;
  }

  public byte getIndex() {
    return index;
  }

  /**
   * Scans the four statuses in order: valueOf((byte) 2) gives SYNC_SUCCESSFUL, while 4 or -1
   * throws IllegalArgumentException. It overloads the built-in valueOf(String).
   */
  public static MiningSyncStatus valueOf(byte index) {
    for (MiningSyncStatus s: MiningSyncStatus.values()) {
      if (s.getIndex() == index) {
        return s;
      }
    }
    throw new IllegalArgumentException("unknown status code [" + index + "]");
  }
}
