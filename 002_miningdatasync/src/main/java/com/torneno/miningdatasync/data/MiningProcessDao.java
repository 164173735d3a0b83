/*
 * Declares the data access contract for mining processes, keyed by Long ids and extending both
 * SpringDao and GenericDaoWithRoleMap. It offers lookups of single processes by name, UUID or log
 * id, bulk reads with or without a role context, and per-process reads of providers, sync
 * schedule, dependencies, field alerts and ad hoc events. The Spring configuration wires
 * MiningProcessDaoHbImpl as its implementation.
 */
package com.torneno.miningdatasync.data;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.SpringDao;
import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.metrics.MiningProcessStats;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.security.acl.Role;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Marks the interface as an authorization target that requires the APP_USER system role as a
 * whole, with allowForSysAdmins set to true.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.APP_USER, allowForSysAdmins = true)
public interface MiningProcessDao extends SpringDao<MiningProcess, Long>, GenericDaoWithRoleMap<MiningProcess, Long> {

    MiningProcess getByName(String name);

    MiningProcess getByUuid(String uuid);

    MiningProcess getByLogId(String logId);

    List<MiningProcess> getAll();

    /**
     * The role-context variant takes a default role and a set of roles, while getAll takes
     * neither.
     */
    List<MiningProcess> getAllWithContext(Role defaultRole, ImmutableSet<Role> roles);

    List<Long> filterIdsWithCaseDataStewardAccess(List<Long> miningProcessIds);

    List<MiningProcess> getByUuidsWithContext(Role defaultRole, ImmutableSet<Role> roles, Set<String> uuids);

    List<MiningProcess> getByUuidsWithoutContext(Set<String> uuids);

    List<MiningProcess> getMostRecentlySyncedProcesses(int pageSize);

    /**
     * The per-id, per-UUID and per-log-id reads below declare MiningProcessNotFoundException, so
     * callers must handle a missing process as a checked exception.
     */
    Set<MiningProcessProvider> getProvidersById(Long id) throws MiningProcessNotFoundException;

    Set<MiningProcessProvider> getProvidersByUuid(String uuid) throws MiningProcessNotFoundException;

    Set<MiningProcessProvider> getProvidersByLogId(String uuid) throws MiningProcessNotFoundException;

    MiningSyncSchedule getSyncScheduleById(Long id) throws MiningProcessNotFoundException;

    Set<DataFabricDependencyEntity> getMiningProcessDependenciesById(Long id) throws MiningProcessNotFoundException;

    Set<MiningProcessFieldAlert> getMiningProcessFieldAlerts(Long id) throws MiningProcessNotFoundException;

    Set<MiningProcessAdHocEvent> getMiningProcessAdHocEvents(Long id) throws MiningProcessNotFoundException;


    void deleteByLogId(String logId);

    List<MiningProcess> getAllWithoutDependencies();

    Map<Long, Long> getCountOfAlertsForMiningProcessesById(Set<Long> miningProcessIds);

    void setMiningProcessFieldAlerts(MiningProcess miningProcess, Set<MiningProcessFieldAlert> miningProcessFieldAlert);

    // Collect metrics that are stored in the Mining Process Table
    MiningProcessStats getMiningProcessStats();

    boolean isMiningProcessActivityFieldACustomAttribute(String attributeName);

}
