/*
 * Guards every mining process read and write by checking the current user from
 * SecurityContextProvider, then hands storage work to MiningProcessDao. Most single-process
 * getters fetch from the DAO, externalize the result and then run a combined check. Externalizing
 * means evicting the entity and rebinding its role map from RDBMS ids to K ids through
 * KdbRdbmsIdBinder. The combined check passes when the user is named "Administrator", holds a
 * sufficient role in the process role map, or is data steward of the process's case record type.
 * Writes run the same kind of check before calling the DAO, and role map writes are also sent to
 * the SecurityAuditLogger. The ad-hoc recommendations feature toggle decides whether ad-hoc events
 * are loaded or set to null on returned processes.
 */
package com.torneno.miningdatasync.data;

import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.metrics.MiningProcessStats;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobApiHelper;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.Ref;
import com.torneno.type.refs.UserRef;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own beyond the injected collaborators; the current user is read from the
 * security context afresh on each call, and the literal username "Administrator" is the bypass
 * compared in many methods.
 */
public class MiningProcessServiceImpl implements MiningProcessService {
    private static final Logger LOG = LoggerFactory.getLogger(MiningProcessServiceImpl.class);

    private final MiningProcessDao miningProcessDao;
    /**
     * Used in both directions: setRoleMap binds incoming role maps from K to RDBMS ids before
     * storing, while externalize and getRoleMap bind stored maps from RDBMS to K ids before
     * returning them.
     */
    private final KdbRdbmsIdBinder kdbRdbmsIdBinder;
    private final SecurityContextProvider scp;
    private final MiningLoadJobApiHelper miningLoadJobApiHelper;
    /**
     * Answers whether the current user is data steward of a record type given its UUID; this is
     * the second path to access besides roles in the process role map.
     */
    private final DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> dataStewardAccessValidator;
    private final SecurityAuditLogger securityAuditLogger;
    /**
     * Queried with the "ae.process-setup.ad-hoc-recommendations" flag to decide whether ad-hoc
     * event collections are loaded or nulled out.
     */
    private final FeatureToggleClient featureToggleClient;

    public MiningProcessServiceImpl(MiningProcessDao miningProcessDao,
            KdbRdbmsIdBinder kdbRdbmsIdBinder,
            SecurityContextProvider scp,
            MiningLoadJobApiHelper miningLoadJobApiHelper,
            final DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> dataStewardAccessValidator,
            final SecurityAuditLogger securityAuditLogger,
            FeatureToggleClient featureToggleClient
    ) {
        this.miningProcessDao = miningProcessDao;
        this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
        this.scp = scp;
        this.miningLoadJobApiHelper = miningLoadJobApiHelper;
        this.dataStewardAccessValidator = dataStewardAccessValidator;
        this.securityAuditLogger = securityAuditLogger;
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * Every provider's dataset root record type must have the current user as data steward; the
     * first failing provider throws and nothing is created, while an empty provider set passes
     * with no checks and the DAO's generated id is returned.
     */
    @Transactional
    @Override
    public Long create(MiningProcess miningProcess) throws InsufficientPrivilegesException {
        // The Administrator skips the data steward check on the providers' record types
        if (!scp.get().getUserRef().getUsername().equals("Administrator")) {
            for (MiningProcessProvider miningProcessProvider : miningProcess.getMiningProcessProviders()) {
                String uuid = miningProcessProvider.getDataset().getRootRecordTypeUuid();
                isCurrentUserDataStewardOfRecordType(uuid);
            }
        }
        return miningProcessDao.create(miningProcess);
    }

    @Override
    @Transactional
    public void update(final MiningProcess miningProcess) throws AppianException {
        // Delegates with refreshBackend false, so only the database copy changes and the load job
        // backend is not called.
        update(miningProcess, false);
    }

    @Override
    @Transactional
    public void update(final MiningProcess miningProcess, final boolean refreshBackend) throws AppianException {
        if (!scp.get().getUserRef().getUsername().equals("Administrator")) {
            checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_ANALYST);
        }
        if (miningProcess.getLogId() != null && !miningProcess.getLogId().isEmpty()) {
            // The backend name and description are set before the DAO update; if that call throws,
            // the method exits before the database update is made.
            if (refreshBackend) {
                miningLoadJobApiHelper.setLogNameAndDescription(miningProcess.getLogId(),
                        miningProcess.getName(),
                        miningProcess.getDescription());
            }
            // The role map is discarded before the DAO update; role map writes in this class go
            // through setRoleMap, which also audits them.
            miningProcess.discardRoleMap();
            miningProcessDao.update(miningProcess);
        } else {
            throw new IllegalArgumentException(
                    "Unable to update MiningProcess object with null logId for mining process with UUID: " + miningProcess.getUuid());
        }
    }

    @Transactional
    public MiningProcess getByName(String name) throws InsufficientPrivilegesException {
        MiningProcess miningProcess = miningProcessDao.getByName(name);
        if (miningProcess != null) {
            externalize(miningProcess);
            if (!scp.get().getUserRef().getUsername().equals("Administrator")) {
                checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_VIEWER);
            }
        }
        return miningProcess;
    }

    @Override
    @Transactional
    public MiningProcess getById(Long miningProcessId) throws InsufficientPrivilegesException {
        MiningProcess miningProcess = miningProcessDao.get(miningProcessId);
        if (miningProcess != null) {
            externalize(miningProcess);
            if (!scp.get().getUserRef().getUsername().equals("Administrator")) {
                checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_VIEWER);
            }
        }
        return miningProcess;
    }

    @Transactional
    public MiningProcess getByUuid(String uuid) throws InsufficientPrivilegesException {
        MiningProcess miningProcess = miningProcessDao.getByUuid(uuid);
        if (miningProcess != null) {
            externalize(miningProcess);
            checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_VIEWER);
            // Forces the field alert collection to load so callers receive populated alerts on the
            // returned object.
            Hibernate.initialize(miningProcess.getMiningProcessFieldAlerts());
            if (featureToggleClient.isFeatureEnabled("ae.process-setup.ad-hoc-recommendations")) {
                Hibernate.initialize(miningProcess.getMiningProcessAdhocEvents());
            } else {
                // With the flag off the collection is nulled rather than emptied, so callers see
                // null instead of an empty set.
                miningProcess.setMiningProcessAdhocEvents(null);
            }
        }
        return miningProcess;
    }

    @Transactional
    public MiningProcess getByLogId(String logId) throws InsufficientPrivilegesException {
        MiningProcess miningProcess = miningProcessDao.getByLogId(logId);
        if (miningProcess != null) {
            externalize(miningProcess);
            checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_VIEWER);
        }
        return miningProcess;
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public List<MiningProcess> getAll() {
        List<MiningProcess> allMiningProcessesForUser = miningProcessDao.getAllWithContext(Roles.MINING_PROCESS_VIEWER, MiningProcess.ALL_ROLES);
        allMiningProcessesForUser.forEach(
                mp -> {
                    externalize(mp);
                    Hibernate.initialize(mp.getMiningProcessFieldAlerts());
                    if (featureToggleClient.isFeatureEnabled("ae.process-setup.ad-hoc-recommendations")) {
                        Hibernate.initialize(mp.getMiningProcessAdhocEvents());
                    } else {
                        mp.setMiningProcessAdhocEvents(null);
                    }
                }
        );
        return allMiningProcessesForUser;
    }

    @Transactional
    public List<MiningProcess> getAllWithoutDependencies() {
        return miningProcessDao.getAllWithoutDependencies();
    }

    @Transactional
    @Override
    public List<MiningProcess> getByUuidsWithContext(Set<String> miningProcessUuids) {
        List<MiningProcess> accessibleMiningProcesses = miningProcessDao.getByUuidsWithContext(Roles.MINING_PROCESS_VIEWER, MiningProcess.ALL_ROLES, miningProcessUuids);
        accessibleMiningProcesses.forEach(this::externalize);
        return accessibleMiningProcesses;
    }

    @Transactional
    @Override
    public List<MiningProcess> getByUuidsWithoutContext(Set<String> uuids) {
        final List<MiningProcess> miningProcesses = miningProcessDao.getByUuidsWithoutContext(uuids);
        miningProcesses.forEach(this::externalize);
        return miningProcesses;
    }

    @Transactional
    public List<MiningProcess> getMostRecentlySyncedProcesses(int maxResults) {
        List<MiningProcess> allMiningProcessesForUser = miningProcessDao.getMostRecentlySyncedProcesses(maxResults);
        for (MiningProcess mp : allMiningProcessesForUser) {
            externalize(mp);
            try {
                Set<MiningProcessFieldAlert> fieldAlerts = getMiningProcessFieldAlerts(mp.getId());
                mp.setMiningProcessFieldAlerts(fieldAlerts);
                if (featureToggleClient.isFeatureEnabled("ae.process-setup.ad-hoc-recommendations")) {
                    Set<MiningProcessAdHocEvent> adHocEvents = getMiningProcessAdHocEvents(mp.getId());
                    mp.setMiningProcessAdhocEvents(adHocEvents);
                } else {
                    mp.setMiningProcessAdhocEvents(null);
                }
            } catch (Exception e) {
                LOG.error("Failed to query MiningProcessFieldAlerts or MiningProcessAdHocEvents: {}", e.getMessage(), e);
            }
        }
        return allMiningProcessesForUser;
    }

    @Transactional
    public void delete(Long id) throws InsufficientPrivilegesException {
        MiningProcess miningProcess = miningProcessDao.get(id);
        checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_ANALYST);
        miningProcessDao.delete(id);
    }

    @Transactional
    public void deleteAll() {
        miningProcessDao.deleteAll();
    }

    @Transactional
    @Override
    public Set<MiningProcessProvider> getProcessProviders(Long id) throws MiningProcessNotFoundException, InsufficientPrivilegesException {
        return checkProviderSecurity(miningProcessDao.getProvidersById(id));
    }

    @Transactional
    @Override
    public Set<MiningProcessProvider> getProcessProvidersByUuid(String uuid) throws MiningProcessNotFoundException, InsufficientPrivilegesException {
        return checkProviderSecurity(miningProcessDao.getProvidersByUuid(uuid));
    }

    @Transactional
    @Override
    public Set<MiningProcessProvider> getProcessProvidersByLogId(String logId) throws MiningProcessNotFoundException, InsufficientPrivilegesException {
        return checkProviderSecurity(miningProcessDao.getProvidersByLogId(logId));
    }

    @Transactional
    @Override
    public MiningSyncSchedule getProcessSyncSchedule(Long id) throws MiningProcessNotFoundException {
        return miningProcessDao.getSyncScheduleById(id);
    }

    @Transactional
    @Override
    public Set<DataFabricDependencyEntity> getMiningProcessDependenciesById(Long id) throws MiningProcessNotFoundException {
        return miningProcessDao.getMiningProcessDependenciesById(id);
    }

    @Transactional
    public Set<MiningProcessFieldAlert> getMiningProcessFieldAlerts(Long id) throws MiningProcessNotFoundException {
        return miningProcessDao.getMiningProcessFieldAlerts(id);
    }

    @Transactional
    public void setMiningProcessFieldAlerts(Long id, Set<MiningProcessFieldAlert> alerts) throws ObjectNotFoundException, InsufficientPrivilegesException {
        MiningProcess miningProcess = requireExistingProcess(id);
        isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcess);
        miningProcessDao.setMiningProcessFieldAlerts(miningProcess, alerts);
    }

    @Transactional
    public Set<MiningProcessAdHocEvent> getMiningProcessAdHocEvents(Long id) throws MiningProcessNotFoundException {
        return miningProcessDao.getMiningProcessAdHocEvents(id);
    }

    @Transactional
    public String getUuidByName(String name) {
        MiningProcess miningProcess = miningProcessDao.getByName(name);
        if (miningProcess == null) {
            return null;
        }
        return miningProcess.getUuid();
    }

    @Transactional
    public Map<Long, Long> getCountOfAlertsForMiningProcessesById(Set<Long> miningProcessIds) {
        // An empty id set returns an empty map without calling the DAO.
        if (miningProcessIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return miningProcessDao.getCountOfAlertsForMiningProcessesById(miningProcessIds);
    }

    /**
     * Exact match: the user must be listed in the entry for exactly the required role, so an
     * ANALYST entry does not satisfy a VIEWER request here.
     */
    public void checkExactPrivilegesInRoleMap(RoleMap roleMap, Role requiredRole) throws InsufficientPrivilegesException {
        checkRoleMapHelper(roleMap, requiredRole, true);
    }

    @Transactional
    public RoleMap getRoleMap(Long id) throws ObjectNotFoundException, InsufficientPrivilegesException {
        MiningProcess miningProcess = requireExistingProcess(id);
        checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_VIEWER);
        RoleMap rdbmsRm = miningProcess.getRoleMap();
        return kdbRdbmsIdBinder.bindRoleMapFromRdbmsToK(rdbmsRm);
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void setRoleMap(Long id, RoleMap roleMap, boolean forProcessCreate) throws ObjectNotFoundException, InsufficientPrivilegesException {
        // The incoming map is bound to RDBMS ids before the existence lookup, so binder errors
        // surface before a not-found error; a null map is passed to the DAO as null.
        RoleMap rdbmsRm = roleMap == null ? null : kdbRdbmsIdBinder.bindRoleMapFromKToRdbms(roleMap);
        MiningProcess miningProcess = requireExistingProcess(id);
        if (!scp.get().getUserRef().getUsername().equals("Administrator")) {
            isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcess);
        }
        // The DAO result is filled in with the process name, UUID, whether this came from process
        // creation (marked as system), and the acting username, then sent to the audit log.
        final EntityRoleMapUpdateResult updateResult = miningProcessDao.setRoleMap(miningProcess, rdbmsRm);
        updateResult.setName(miningProcess.getName());
        updateResult.setObjectUuid(miningProcess.getUuid());
        updateResult.setIsSystem(forProcessCreate);
        updateResult.setUser(scp.get().getUserRef().getUsername());
        securityAuditLogger.logUpdate(updateResult);
    }

    /**
     * Index 0 is the strongest role; checkRoleMapHelper compares positions in this list in its
     * non-exact branch.
     */
    public List<Role> getAscendingProcessRoles() {
        // Roles in ascending order - privileges are hierarchical.
        return List.of(Roles.MINING_PROCESS_ANALYST, Roles.MINING_PROCESS_VIEWER);
    }

    @Transactional
    public List<Long> filterIdsWithCaseDataStewardAccess(List<Long> miningProcessIds) {
        return miningProcessDao.filterIdsWithCaseDataStewardAccess(miningProcessIds);
    }

    @Transactional
    public boolean isMiningProcessActivityFieldACustomAttribute(String miningProcessUuid) {
        return miningProcessDao.isMiningProcessActivityFieldACustomAttribute(miningProcessUuid);
    }

    /**
     * Null is ignored. The DAO evict comes before the role map swap, so the K-side ids set for
     * callers are placed on the evicted object.
     */
    private void externalize(MiningProcess miningProcess) {
        if(miningProcess != null) {
            miningProcessDao.evict(miningProcess);
            miningProcess.setRoleMap(kdbRdbmsIdBinder.bindRoleMapFromRdbmsToK(miningProcess.getRoleMap()));
        }
    }

    /**
     * Two overloads, keyed by id and by UUID; both throw ObjectNotFoundException with
     * PERSISTED_NOT_FOUND and the key used.
     */
    private MiningProcess requireExistingProcess(Long id) throws ObjectNotFoundException {
        MiningProcess miningProcess = miningProcessDao.get(id);
        if (miningProcess == null) {
            throw new ObjectNotFoundException(id, ErrorCode.PERSISTED_NOT_FOUND);
        }
        return miningProcess;
    }

    private MiningProcess requireExistingProcess(String miningProcessUuid) throws ObjectNotFoundException {
        MiningProcess miningProcess = miningProcessDao.getByUuid(miningProcessUuid);
        if (miningProcess == null) {
            throw new ObjectNotFoundException(miningProcessUuid, ErrorCode.PERSISTED_NOT_FOUND);
        }
        return miningProcess;
    }

    /**
     * Role-only check with no data steward path; unlike the combined check, the exception carries
     * the process UUID.
     */
    public void checkUserHasRolePrivilegesForProcess(MiningProcess miningProcess, Role requiredRole) throws InsufficientPrivilegesException {
        if (!doesUserHaveRolePrivilegesForProcess(miningProcess, requiredRole)) {
            String uuid = miningProcess.getUuid();
            throw buildInsufficientPrivilegesException(
                    scp.get().getUserRef().getUsername(),
                    uuid,
                    ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES
            );
        }
    }

    /**
     * Administrator always passes; otherwise the user's role name from the DAO is compared against
     * the required role within the process's role set.
     */
    public boolean doesUserHaveRolePrivilegesForProcess(MiningProcess miningProcess, Role requiredRole) {
        return scp.get().getUserRef().getUsername().equals("Administrator")
                || Role.hasSufficientPrivileges(miningProcessDao.getUserRoleName(miningProcess), requiredRole, miningProcess.getRoles());
    }

    @Transactional
    public void checkUserHasRolePrivilegesForProcess(String miningProcessUuid, Role requiredRole) throws InsufficientPrivilegesException, ObjectNotFoundException {
        MiningProcess miningProcess = requireExistingProcess(miningProcessUuid);
        checkUserHasRolePrivilegesForProcess(miningProcess, requiredRole);
    }

    @Transactional
    public void checkUserHasRolePrivilegesForProcess(long processId, Role requiredRole) throws InsufficientPrivilegesException, ObjectNotFoundException {
        MiningProcess miningProcess = requireExistingProcess(processId);
        checkUserHasRolePrivilegesForProcess(miningProcess, requiredRole);
    }

    @Transactional
    public void checkUserHasRolePrivilegesForProcessUnsafe(String processMiningLogId, Role requiredRole) throws InsufficientPrivilegesException {
        if (!scp.get().getUserRef().getUsername().equals("Administrator")) {
            MiningProcess miningProcess = getByLogId(processMiningLogId);
            if (miningProcess != null) {
                checkUserHasRolePrivilegesForProcess(miningProcess, requiredRole);
            }
        }
    }

    /**
     * The exception carries the record type UUID, not a process UUID.
     */
    public void isCurrentUserDataStewardOfRecordType(String recordUuid) throws InsufficientPrivilegesException {
        if (!dataStewardAccessValidator.isCurrentUserDataStewardOfRecordType(recordUuid)) {
            final SecurityContext securityContext = scp.get();
            final String username = securityContext.getUserRef().getUsername();
            throw buildInsufficientPrivilegesException(
                    username,
                    recordUuid,
                    ErrorCode.MINING_PROCESS_NOT_DATA_STEWARD_INSUFFICIENT_PRIVILEGES
            );
        }
    }

    /**
     * Checks if the current user has data steward access to the case record
     * being used in the given mining process.
     */

    @Override
    @Transactional
    public void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(final Long miningProcessId) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Throws ObjectNotFoundException for a missing id; there is no Administrator bypass in
        // either overload.
        final MiningProcess miningProcess = requireExistingProcess(miningProcessId);
        isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcess);
    }

    @Transactional
    public void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(final MiningProcess miningProcess) throws InsufficientPrivilegesException {
        // Throws IllegalStateException when the process has no CASE provider.
        final String caseRecordUuid = getCaseRecordOfMiningProcess(miningProcess);
        isCurrentUserDataStewardOfRecordType(caseRecordUuid);
    }

    // Check if the user has access via process data steward access or via process role access.
    private boolean doesUserHaveDataStewardOrRolePrivilegesForProcess(MiningProcess miningProcess, Role requiredRole) {
        // The role check is evaluated first; because of the short-circuit, the case record lookup
        // and its possible IllegalStateException happen only when role access fails.
        boolean roleAccess = Role.hasSufficientPrivileges(
                miningProcessDao.getUserRoleName(miningProcess),
                requiredRole,
                miningProcess.getRoles());

        return roleAccess || dataStewardAccessValidator.isCurrentUserDataStewardOfRecordType(getCaseRecordOfMiningProcess(miningProcess));
    }

    /**
     * Administrator returns before the null test, so a null process passes for that user while any
     * other user gets InsufficientPrivilegesException.
     */
    @Transactional
    public void checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(MiningProcess miningProcess, Role requiredRole) throws InsufficientPrivilegesException {
        // This check only applies to non-system users
        boolean isAdministrator = scp.get().getUserRef().getUsername().equals("Administrator");
        if (isAdministrator) {
            return;
        }

        // The exception carries a null uuid, so the process identity is not included in it; an
        // unknown (null) process is refused the same way.
        if (miningProcess == null || !doesUserHaveDataStewardOrRolePrivilegesForProcess(miningProcess, requiredRole)) {
            throw buildInsufficientPrivilegesException(
                    scp.get().getUserRef().getUsername(),
                    null,
                    ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES
            );
        }
    }

    @Override
    @Transactional
    public void checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(String miningProcessUuid, Role requiredRole) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // getByUuid already runs this same check and hydrates collections, so for an existing
        // process the check runs twice; a user without access gets the exception from getByUuid.
        final MiningProcess miningProcess = getByUuid(miningProcessUuid);
        if (miningProcess == null) {
            throw new ObjectNotFoundException(miningProcessUuid, ErrorCode.PERSISTED_NOT_FOUND);
        }

        checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, requiredRole);
    }

    @Override
    public MiningProcessAccessHolder getMiningProcessAccessHolder(MiningProcess miningProcess) {
        final RoleMap processRoleMap = miningProcess.getRoleMap();
        final boolean isUserAnalyst = safeCheckExactPrivilegesInRoleMap(processRoleMap, Roles.MINING_PROCESS_ANALYST);
        final boolean isUserViewer = safeCheckExactPrivilegesInRoleMap(processRoleMap, Roles.MINING_PROCESS_VIEWER);

        return new MiningProcessAccessHolder(miningProcess, isUserAnalyst, isUserViewer);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public MiningProcessStats getMiningProcessesStats() {
        return miningProcessDao.getMiningProcessStats();
    }

    /**
     * Turns the throwing exact check into a boolean: false on InsufficientPrivilegesException,
     * true otherwise.
     */
    private boolean safeCheckExactPrivilegesInRoleMap(RoleMap roleMap, Role miningProcessRole) {
        try {
            checkExactPrivilegesInRoleMap(roleMap, miningProcessRole);
        } catch (InsufficientPrivilegesException e) {
            return false;
        }
        return true;
    }

    public InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, String uuid, ErrorCode errorCode) {
        // The UUID is passed both as a field and as the sole message argument, so a null UUID
        // leaves the message argument null.
        return new InsufficientPrivilegesException(username, uuid, errorCode, new Object[]{uuid});
    }

    private String getCaseRecordOfMiningProcess(MiningProcess miningProcess) {
        // Takes the first CASE provider the set yields; with several CASE providers, set iteration
        // order decides which record type is used.
        final MiningProcessProvider caseMiningProcessProvider = miningProcess.getMiningProcessProviders().stream()
                .filter(miningProcessProvider -> MiningProcessProvider.MiningProcessProviderType.CASE == miningProcessProvider.getProviderType())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("MiningProcess \""
                        + miningProcess.getUuid()
                        + "\" doesn't have any provider for Case data"));

        return caseMiningProcessProvider.getDataset().getRootRecordTypeUuid();
    }

    private Set<MiningProcessProvider> checkProviderSecurity(Set<MiningProcessProvider> providers) throws InsufficientPrivilegesException {
        if (providers != null && !providers.isEmpty()) {
            // Assumes every provider in the set belongs to the same process, since only the first
            // one's process is checked.
            MiningProcess miningProcess = providers.iterator().next().getMiningProcess();
            checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(miningProcess, Roles.MINING_PROCESS_VIEWER);
        }
        return providers;
    }

    private void checkRoleMapHelper(RoleMap roleMap, Role requiredRole, boolean isExactMatch) throws InsufficientPrivilegesException {
        final UserRef userRef = scp.get().getUserRef();
        // A missing role map or role is refused outright, before any group lookup.
        if (roleMap == null || requiredRole == null) {
            throw buildInsufficientPrivilegesException(
                    userRef.getUsername(),
                    null,
                    ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES
            );
        }

        // The user's group refs are bound from RDBMS to K ids so they can be matched against the
        // role map entries.
        final Map<Long, GroupRef> kGroupIds = kdbRdbmsIdBinder.fromRdbmsGroupRefToK(scp.get().getMemberGroupRefs());
        Set<Long> memberGroupIds = kGroupIds.values().stream().map(Ref::getId).collect(Collectors.toSet());

        if (isExactMatch) {
            RoleMapEntry rmEntry = roleMap.getEntriesByRole().get(requiredRole) ;
            if (rmEntry == null || !rmEntry.hasPermissionInRole(userRef.getUsername(), memberGroupIds)) {
                throw buildInsufficientPrivilegesException(
                        userRef.getUsername(),
                        null,
                        ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES
                );
            }
        } else {
            // Hierarchical match: with VIEWER required (index 1), an ANALYST entry (index 0)
            // passes because 0 <= 1; with ANALYST required (index 0), a VIEWER-only user fails
            // because 1 > 0; a role missing from the list yields index -1, so every entry fails.
            List<Role> ascendingProcessRoles = this.getAscendingProcessRoles();

            Set<RoleMapEntry> userProcessRolesWithSufficientPermissions =
                ascendingProcessRoles.stream()
                    .map(role -> roleMap.getEntriesByRole().get(role))
                    .filter(Objects::nonNull)
                    .filter(nonNullRmEntry -> {

                        // User has permission to access the process role.
                        if (!nonNullRmEntry.hasPermissionInRole(userRef.getUsername(), memberGroupIds)) {
                            return false;
                        }

                        // Role MINING_PROCESS_ANALYST/VIEWER must be within range of a user's role.
                        int indexOfUserRole = ascendingProcessRoles.indexOf(nonNullRmEntry.getRole());
                        int indexOfRequiredRole = ascendingProcessRoles.indexOf(requiredRole);

                        return indexOfUserRole <= indexOfRequiredRole;
                    })
                    .collect(Collectors.toSet());

            // No qualifying entry means refusal; the exception carries a null UUID, as in the
            // other role map branches.
            if (userProcessRolesWithSufficientPermissions.isEmpty()) {
                throw buildInsufficientPrivilegesException(
                        userRef.getUsername(),
                        null,
                        ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES
                );
            }
        }
    }
}
