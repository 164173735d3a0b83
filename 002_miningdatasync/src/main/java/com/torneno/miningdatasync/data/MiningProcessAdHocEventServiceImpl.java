/*
 * Both methods first ask the mining process service to check that the current user is data steward
 * of the process's case record. They rely on that call to throw, not on its return value.
 */
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

import java.util.List;

import javax.transaction.Transactional;

/**
 * Ad hoc event service provides methods for getting and dismissing ad hoc events through the use of the <code>MiningProcessAdHocEventDao</code>
 */
public class MiningProcessAdHocEventServiceImpl implements MiningProcessAdHocEventService {

    private final MiningProcessAdHocEventDao miningProcessAdHocEventDao;
    private final MiningProcessService miningProcessService;

    public MiningProcessAdHocEventServiceImpl(
            MiningProcessAdHocEventDao miningProcessAdHocEventDao,
            MiningProcessService miningProcessService) {
        this.miningProcessAdHocEventDao = miningProcessAdHocEventDao;
        this.miningProcessService = miningProcessService;
    }

    @Override
    @Transactional
    public boolean dismissAdHocEvents(Long miningProcessId) {
        try {
            // The returned value is ignored; only a thrown InsufficientPrivilegesException or
            // ObjectNotFoundException stops the dismissal and makes the method return false.
            miningProcessService.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcessId);

            List<MiningProcessAdHocEvent> adHocEvents = miningProcessAdHocEventDao.getByMiningProcessId(miningProcessId);
            // Each event is flagged and updated inside the one transaction, and a process with no
            // events still returns true.
            for (MiningProcessAdHocEvent event : adHocEvents) {
                event.setIsDismissed(true);
                miningProcessAdHocEventDao.update(event);
            }
            return true;
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            return false;
        }
    }

    @Override
    @Transactional
    public List<MiningProcessAdHocEvent> getByMiningProcessId(Long miningProcessId) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Here the same exceptions propagate to the caller instead of becoming false.
        miningProcessService.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcessId);
        return miningProcessAdHocEventDao.getByMiningProcessId(miningProcessId);
    }
}
