package com.torneno.miningdatasync.schedule;

/**
 * Wraps a scheduling failure of {@link MiningScheduleManagerImpl}.
 */
public class MiningScheduleManagerException extends Exception {
    /**
     * Keeps only the cause; the message becomes the cause's toString().
     */
    public MiningScheduleManagerException(Throwable cause) {
        super(cause);
    }
}
