package com.torneno.miningdatasync.data;

import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.metrics.MiningProcessStats;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.suiteapi.common.exceptions.AppianException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

/**
 * Extends the security service so callers get the CRUD operations and the privilege checks through
 * one interface. Methods documented as skipping privilege checks must not be exposed to
 * user-facing calls without a separate check.
 */
public interface MiningProcessService extends MiningProcessSecurityService {

  /**
   * Create a new Mining Process.
   *
   * @param miningProcess
   *      The Mining Process to create.
   * @return The ID of the new Mining Process.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges to create a Mining Process.
   *      If the current user is not an admin.
   */
  Long create(MiningProcess miningProcess) throws InsufficientPrivilegesException;

  /**
   * Update an existing Mining Process.
   *
   * @param miningProcess
   *      The new contents for the Mining Process.
   * @throws AppianException
   *      If the current user does not have privileges to update the Mining Process.
   */
  void update(MiningProcess miningProcess) throws AppianException;

  /**
   * Update an existing Mining Process and force exact version match.
   *
   * @param miningProcess
   *      The new contents for the Mining Process.
   * @throws AppianException
   *      If the current user does not have privileges to update the Mining Process.
   */
  void update(MiningProcess miningProcess, boolean forceUpdate) throws AppianException;

  /**
   * Retrieve A Mining Process by Name.
   *
   * @param name
   *      The Name of the Mining Process to fetch.
   * @return The Mining Process if it exists.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges to view the Mining Process.
   */
  MiningProcess getByName(String name) throws InsufficientPrivilegesException;

  /**
   * Retrieve a Mining Process by its ID.
   *
   * @param id
   *      The ID of the Mining Process to fetch.
   * @return The Mining Process if it exists.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges to view the Mining Process.
   */
  @Override
  MiningProcess getById(Long id) throws InsufficientPrivilegesException;

  /**
   * Retrieve a Mining Process by its UUID.
   *
   * @param uuid
   *      Uuid of the Mining Process to fetch.
   * @return The Mining Process if it exists.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges to view the Mining Process.
   */
  MiningProcess getByUuid(String uuid) throws InsufficientPrivilegesException;

  /**
   * Retrieve a Mining Process by its log ID.
   *
   * @param logId
   *      Log id of the Mining Process to fetch.
   * @return The Mining Process if it exists.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges to view the Mining Process.
   */
  MiningProcess getByLogId(String logId) throws InsufficientPrivilegesException;

  /**
   * Get the DataFabricDependencyEntities for a MiningProcess
   * @param id
   *        The id of the MiningProcess to get the DataFabricDependencyEntities for
   * @return
   *      A Set of the DataFabricDependencyEntities for the MiningProcess with the given id
   * @throws MiningProcessNotFoundException
   *      Thrown when no mining process was found for the given id
   */
  @Transactional
  Set<DataFabricDependencyEntity> getMiningProcessDependenciesById(Long id) throws MiningProcessNotFoundException;

  /**
   * Get the MiningProcessFieldAlerts for a MiningProcess
   * @param id
   *        The id of the MiningProcess to get the MiningProcessFieldAlerts for
   * @return
   *      A Set of the MiningProcessFieldAlert for the MiningProcess with the given id
   * @throws MiningProcessNotFoundException
   *      Thrown when no mining process was found for the given id
   */
  Set<MiningProcessFieldAlert> getMiningProcessFieldAlerts(Long id) throws MiningProcessNotFoundException;

  /**
  * Set the MiningProcessFieldAlert for a MiningProcess
  *
  * @param id
  *        The id of the MiningProcess to set the MiningProcessFieldAlerts for
  * @param  miningProcessFieldAlerts
  *        The Set of MiningProcessFieldAlerts to set for the mining process
   * @throws ObjectNotFoundException
   *         If the mining process could not be found
   * @throws InsufficientPrivilegesException
   *         If the user does not have requested privilege
  */
  void setMiningProcessFieldAlerts(Long id, Set<MiningProcessFieldAlert> miningProcessFieldAlerts) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * Get the MiningProcessAdHocEvents for a MiningProcess
   * @param id
   *        The id of the MiningProcess to get the MiningProcessAdHocEvents for
   * @return
   *      A Set of the MiningProcessAdHocEvents for the MiningProcess with the given id
   * @throws MiningProcessNotFoundException
   *      Thrown when no mining process was found for the given id
   */
  Set<MiningProcessAdHocEvent> getMiningProcessAdHocEvents(Long id) throws MiningProcessNotFoundException;

  /**
   * Retrieve a Mining Process's uuid by name. This method is not checked for user privileges
   * and should only be used internally.
   *
   * @param name
   *      String name of the Mining Process to fetch.
   * @return UUID of the mining process, or null if not found.
   */
  String getUuidByName(String name);

  /**
   * Retrieve a list of all Mining Processes in the environment without user/privilege check.
   *
   * @return List<MiningProcess>
   * @deprecated Use {@link #getAllWithoutDependencies()}.
   */
  @Deprecated
  List<MiningProcess> getAll();

  /**
   * Retrieve a list of all Mining Processes in the environment without user/privilege check. The queried Mining Processes
   * will not include dependencies.
   *
   * @return List<MiningProcess>
   */
  List<MiningProcess> getAllWithoutDependencies();

  /**
   * Retrieve a list of Mining Processes with the given list of UUIDs.
   *
   * @param uuids
   *      List of Mining Process UUIDs to fetch.
   * @return List<MiningProcess>
   */
  List<MiningProcess> getByUuidsWithContext(Set<String> uuids);

  /**
   * Retrieve a list of Mining Processes with the given list of UUIDs. The queried Mining Processes
   * will not include dependencies.
   *
   * @param uuids
   *      List of Mining Process UUIDs to fetch.
   * @return List<MiningProcess>
   */
  List<MiningProcess> getByUuidsWithoutContext(Set<String> uuids);

  /**
   * Retrieve a list of Mining Processes sorted by most recently synced to least recently synced.
   *
   * @return List<MiningProcess>
   */
  List<MiningProcess> getMostRecentlySyncedProcesses(int maxCount);

  /**
   * Get a map of (miningProcessId, alertCount) for alerts associated with mining processes with the supplied 'miningProcessIds'
   * Note: Map won't include mining processes which have no alerts.
   *
   * @return a map containing mining process Id's and the count of alerts associated with each
   */
  Map<Long, Long> getCountOfAlertsForMiningProcessesById(Set<Long> miningProcessIds);

  /**
   * Delete a Mining Process by its ID.
   *
   * @param id
   *        The ID of the Mining Process to be deleted.
   * @throws InsufficientPrivilegesException
   *        If the current user does not have privileges to delete the Mining Process.
   */
  void delete(Long id) throws InsufficientPrivilegesException;

  /**
   * Delete all Mining Processes.
   */
  void deleteAll();

  /**
   * Get the set of process providers for a given Mining Process ID.
   *
   * @param id
   *        The ID of the Mining Process to fetch the process providers for.
   * @return
   *        The process providers for the Mining Process (Activity/Objects)
   * @throws MiningProcessNotFoundException
   *        If there is no Mining Process for the given mining process ID.
   */
  Set<MiningProcessProvider> getProcessProviders(Long id) throws MiningProcessNotFoundException, InsufficientPrivilegesException;

  /**
   * Get the set of process providers for a given Mining Process UUID.
   *
   * @param uuid
   *        The UUID of the Mining Process to fetch the process providers for.
   * @return
   *        The process providers for the Mining Process (Activity/Objects)
   * @throws MiningProcessNotFoundException
   *        If there is no Mining Process for the given mining process UUID.
   */
  Set<MiningProcessProvider> getProcessProvidersByUuid(String uuid) throws MiningProcessNotFoundException, InsufficientPrivilegesException;

  /**
   * Get the set of process providers for a given Mining Process LogId.
   *
   * @param logId
   *        The LogId of the Mining Process to fetch the process providers for.
   * @return
   *        The process providers for the Mining Process (Activity/Objects)
   * @throws MiningProcessNotFoundException
   *        If there is no Mining Process for the given mining process LogId.
   */
  Set<MiningProcessProvider> getProcessProvidersByLogId(String logId) throws MiningProcessNotFoundException, InsufficientPrivilegesException;

  /**
   * Get the sync schedule for a given Mining Process ID.
   *
   * @param id
   *        The ID of the Mining Process to fetch the sync schedule for.
   * @return
   *        The sync schedule for the Mining Process
   * @throws MiningProcessNotFoundException
   *        If there is no Mining Process for the given mining process ID.
   */
  MiningSyncSchedule getProcessSyncSchedule(Long id) throws MiningProcessNotFoundException;

  /*
  * Get Number of data stats for mining process.
  * @return
  *     The mining process stats to supply to dashboard.
   */
  MiningProcessStats getMiningProcessesStats();

  /**
   * Given a list of mining process IDs, filter the list down to only the ids of mining processes who's Case Record Type's backing data source the
   * user has steward privileges on.
   *
   * @param miningProcessIds
   *        The ids of mining processes.
   * @return
   *        A list of mining process IDs that the user has steward access to.
   */
  List<Long> filterIdsWithCaseDataStewardAccess(List<Long> miningProcessIds);

  /**
   * Checks if a provided string is the name of a custom attribute field for activities in this
   * process
   *
   * @param activityField The name of the activity to check
   * @return true iff the provided string is the name of a custom attribute field for activities
   */
  boolean isMiningProcessActivityFieldACustomAttribute(String activityField);
}
