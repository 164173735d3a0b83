/*
 * Builds Quartz job and trigger keys for mining loads, all in the mining_load_group group. A
 * process id maps to one job key, to one fixed recurring trigger key, and to a fresh key for each
 * one-time trigger.
 */
package com.torneno.miningdatasync.schedule;

import java.util.UUID;

import org.quartz.JobKey;
import org.quartz.TriggerKey;

public final class QuartzKeys {

    public static final String MINING_LOAD_GROUP_NAME = "mining_load_group";

    private QuartzKeys() {}

    public static JobKey jobKey(Long miningProcessId) {
        return new JobKey(miningProcessId.toString(), MINING_LOAD_GROUP_NAME);
    }

    public static TriggerKey nonRecurringTriggerKey(Long miningProcessId) {
        // For example, id 42 gives "42:" followed by a random UUID, so every call returns a
        // distinct key.
        String name = String.format("%d:%s", miningProcessId, UUID.randomUUID());
        return triggerKeyFromName(name);
    }

    public static TriggerKey triggerKey(Long miningProcessId) {
        // The recurring key reuses the plain id, so scheduling it again targets the same trigger.
        return triggerKeyFromName(miningProcessId.toString());
    }

    private static TriggerKey triggerKeyFromName(String name) {
        return new TriggerKey(name, MINING_LOAD_GROUP_NAME);
    }

}
