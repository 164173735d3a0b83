/*
 * Updates a mining process from the given event provider for ad hoc events.
 */
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;

public interface MiningProcessAdHocEventsUpdater {
    void updateMiningProcess(MiningProcess miningProcess, MiningProcessProvider eventProvider);
}
