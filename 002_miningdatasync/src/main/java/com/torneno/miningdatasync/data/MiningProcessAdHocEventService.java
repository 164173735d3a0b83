/*
 * Contract for listing and dismissing a mining process's ad hoc events. Listing reports access
 * failures as exceptions, while dismissing reports its outcome as a boolean.
 */
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

import java.util.List;

public interface MiningProcessAdHocEventService {
    boolean dismissAdHocEvents(Long miningProcessId);

    List<MiningProcessAdHocEvent> getByMiningProcessId(Long miningProcessId) throws InsufficientPrivilegesException, ObjectNotFoundException;
}
