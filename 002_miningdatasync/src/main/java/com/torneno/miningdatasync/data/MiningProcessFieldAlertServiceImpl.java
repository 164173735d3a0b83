/*
 * Deletes field alerts for one mining process and reports success as a boolean. The process
 * service first checks the caller's privileges on that process, then loads the process and keeps
 * only the requested ids that belong to its own alerts before the DAO deletes them.
 */
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.acl.Roles;

import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

public class MiningProcessFieldAlertServiceImpl implements MiningProcessFieldAlertService {
    private final MiningProcessFieldAlertDao miningProcessFieldAlertDao;
    private final MiningProcessService miningProcessService;

    public MiningProcessFieldAlertServiceImpl(MiningProcessFieldAlertDao miningProcessFieldAlertDao,
                                              MiningProcessService miningProcessService) {
        this.miningProcessFieldAlertDao = miningProcessFieldAlertDao;
        this.miningProcessService = miningProcessService;
    }

    @Transactional
    @Override
    public boolean delete(String miningProcessUuid, Set<Long> alertIdsToDelete) {
        try {
            miningProcessService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcessUuid,
                    Roles.MINING_PROCESS_ANALYST);
            // Only the alerts of the checked process are deleted
            Set<Long> processAlertIds = miningProcessService.getByUuid(miningProcessUuid).getMiningProcessFieldAlerts().stream()
                    .map(MiningProcessFieldAlert::getId).collect(Collectors.toSet());
            // Requested ids {1, 2, 9} against process alerts {1, 2, 3} delete [1, 2]; id 9 is
            // dropped without error and the method still returns true.
            miningProcessFieldAlertDao.delete(alertIdsToDelete.stream().filter(processAlertIds::contains).toList());
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            return false;
        }
        return true;
    }
}
