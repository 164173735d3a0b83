/*
 * A single action run after a mining job completes; it may fail on missing privileges or a missing
 * object.
 */
package com.torneno.miningdatasync.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

public interface MiningJobObserver {
    void performPostAction(MiningJobPostUpdateInfo miningJobPostUpdateInfo) throws InsufficientPrivilegesException, ObjectNotFoundException;
}
