/*
 * Maps schedule frequencies to the byte codes they are stored as; getByValue scans values() to
 * turn a stored byte back into a constant.
 */
package com.torneno.miningdatasync.schedule;

public enum MiningScheduleFrequencyType {
    DAILY((byte) 1),
    WEEKLY((byte) 2),
    MONTHLY((byte) 3);

    private final byte value;

    MiningScheduleFrequencyType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    /**
     * Unknown codes, such as 0 or 4, throw IllegalArgumentException instead of returning null.
     */
    public static MiningScheduleFrequencyType getByValue(byte value) {
        for (MiningScheduleFrequencyType frequency : MiningScheduleFrequencyType.values()) {
            if (frequency.getValue() == value) {
                return frequency;
            }
        }

        throw new IllegalArgumentException("Invalid schedule frequency type: " + value);
    }
}
