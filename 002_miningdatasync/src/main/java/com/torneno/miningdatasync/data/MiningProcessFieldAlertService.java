package com.torneno.miningdatasync.data;

import java.util.Set;

/**
 * Field alert operations are gated by the caller's access to the owning mining process.
 */
public interface MiningProcessFieldAlertService {
    /**
     * Deletes a set of field alerts for a particular mining process, if the current user has access to that mining process.
     *
     * @param miningProcessUuid The UUID of the mining process to delete the field alerts from
     * @param alertIdsToDelete   The IDs of the field alerts to delete
     * @return true if the field alerts were successfully deleted. false if failure.
     */
    boolean delete(String miningProcessUuid, Set<Long> alertIdsToDelete);
}
