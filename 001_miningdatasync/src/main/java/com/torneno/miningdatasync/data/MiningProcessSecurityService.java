package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;

import java.util.List;

/**
 * Privilege checks for mining processes. Most methods signal denial by throwing
 * InsufficientPrivilegesException rather than returning a flag;
 * doesUserHaveRolePrivilegesForProcess is the boolean alternative.
 */
public interface MiningProcessSecurityService {

  /**
   * Retrieve a Mining Process by its ID.
   *
   * @param id
   *      The ID of the Mining Process to fetch.
   *
   * @return The Mining Process if it exists.
   * @throws InsufficientPrivilegesException
   *        If the current user does not have privileges to view the Mining Process.
   */
  MiningProcess getById(Long id) throws InsufficientPrivilegesException;

  /**
   * Checks if the oldRoleMap has the requiredPrivilege and throws an error if it doesn't
   *
   * @param oldRoleMap
   *        The RoleMap to check
   * @param requiredPrivilege
   *        The privilege that the RoleMap needs to have
   * @throws InsufficientPrivilegesException
   *        Thrown if the oldRoleMap doesn't have the requiredPrivilege
   */
  void checkExactPrivilegesInRoleMap(RoleMap oldRoleMap, Role requiredPrivilege) throws InsufficientPrivilegesException;

  /**
   * Returns a Mining Process Role Map
   *
   * @param id
   *    The id of the Mining Process to return the role map for
   *
   * @return a valid RoleMap if everything is successful
   * @throws ObjectNotFoundException
   *           If a Mining Process with the given id does not exist
   * @throws InsufficientPrivilegesException
   *    When the current user is not an Admin
   */
  RoleMap getRoleMap(Long id) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * Sets the Role Map for a Mining Process.
   *
   * @param id
   *    The id of a Mining Process
   * @param roleMap
   *    The role map to set
   * @param checkDataStewardForAtLeastOne
   *    If this flag is on, we will only check that there is a single data steward for the mining process. If this flag is off,
   *    we will check that every data steward in record type maps has access.
   * @throws ObjectNotFoundException
   *    If the given role map is null
   * @throws InsufficientPrivilegesException
   *    When the users in record type don't match with the users in the given role map
   * @throws ObjectNotFoundException
   *    If a Mining Process with the given id does not exist
   */
  void setRoleMap(Long id, RoleMap roleMap, boolean checkDataStewardForAtLeastOne)
      throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * @return The list of Role objects that can be assigned to a Mining Process in sorted ascending order by privilege level.
   */
  List<Role> getAscendingProcessRoles();

  /**
   * Throws an exception if the current user does not have privileges at least as high as the given privilege.
   *
   * @param process
   *      The Mining Process to check permissions for.
   * @param privilege
   *      The minimum required privilege to perform the action.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges at least as high as the given privilege.
   */
  void checkUserHasRolePrivilegesForProcess(MiningProcess process, Role privilege)
      throws InsufficientPrivilegesException;

  /**
   * @param miningProcess
   * @param role
   *
   * @return True if the user has at least the given role (or higher) on the given Mining Process
   */
  boolean doesUserHaveRolePrivilegesForProcess(MiningProcess miningProcess, Role role);

  /**
   * Throws an exception if the current user does not have privileges at least as high as the given privilege.
   *
   * @param processIdentifier
   *      The UUID or ID of the Mining Process to check permissions for.
   * @param privilege
   *      The minimum required privilege to perform the action.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges at least as high as the given privilege.
   * @throws ObjectNotFoundException
   *      If the Mining Process is not found.
   */
  void checkUserHasRolePrivilegesForProcess(String processIdentifier, Role privilege)
      throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Throws an exception if the current user does not have privileges at least as high as the given privilege.
   *
   * @param id
   *      The ID of the Mining Process to check permissions for.
   * @param privilege
   *      The minimum required privilege to perform the action.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges at least as high as the given privilege.
   * @throws ObjectNotFoundException
   *      If the Mining Process is not found.
   */
  void checkUserHasRolePrivilegesForProcess(long id, Role privilege) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Throws an exception if the current user does not have privileges at least as high as the given privilege, using the processIdentifier to fetch
   * the Mining Process without checking user permissions.
   *
   * @param processIdentifier
   *      The UUID or ID of the Mining Process to check permissions for.
   * @param privilege
   *      The minimum required privilege to perform the action.
   * @throws InsufficientPrivilegesException
   *      If the current user does not have privileges at least as high as the given privilege.
   */
  void checkUserHasRolePrivilegesForProcessUnsafe(String processIdentifier, Role privilege)
      throws InsufficientPrivilegesException;

  /**
   * Throws an InsufficientPrivilegesException if the current user does not have Data Steward Status on the Record Type
   *
   * @param recordTypeUuid
   *        The UUID of the RecordType that the user must be Data Steward of
   * @throws InsufficientPrivilegesException
   *        Thrown if the current user doesn't have Data Steward Status on the given RecordType
   */
  void isCurrentUserDataStewardOfRecordType(String recordTypeUuid) throws InsufficientPrivilegesException;

  /**
   * Checks to see if the current user is a data steward of the case record of this mining process
   *
   * @param miningProcessId
   *        The id of the mining process
   * @throws InsufficientPrivilegesException
   *        Thrown if the current user doesn't have Data Steward Status on the RecordType for the case record of this mining process
   * @throws ObjectNotFoundException
   *        Thrown if the mining process doesn't exist
   */
  void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(Long miningProcessId) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Checks to see if the current user is a data steward of the case record of this mining process
   *
   * @param miningProcess
   *        The mining process
   * @throws InsufficientPrivilegesException
   *        Thrown if the current user doesn't have Data Steward Status on the RecordType for the case record of this mining process
   */
  void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(MiningProcess miningProcess) throws InsufficientPrivilegesException;

  /**
   * Checks to see if the current user is a data steward for the record type associated with this mining process
   * or has role level privileges the mining process. The user is both a record type data steward and has role privileges
   * the process, an InsufficientPrivilegesException will be thrown.
   *
   * @param process
   *      The Mining Process to check permissions for.
   * @param privilege
   *      The minimum required privilege to perform the action.
   * @throws InsufficientPrivilegesException
   *      The current user doesn't have Data Steward Status on the RecordType and is not a data steward and does
   *      not have role level privileges for the given process
   */
  void checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(MiningProcess process, Role privilege)
      throws InsufficientPrivilegesException;

  /**
   * Checks to see if the current user is a data steward for the record type associated with this mining process
   * or has role level privileges on this mining process. The user is both a record type data steward and has role privileges
   * on the process, an InsufficientPrivilegesException will be thrown.
   *
   * @param processId
   *      The id of the mining process
   * @param privilege
   *      The minimum required privilege to perform the action.
   * @throws InsufficientPrivilegesException
   *      The current user doesn't have Data Steward Status on the RecordType and doesn't have role level privileges on this mining process
   * @throws ObjectNotFoundException
   *      Thrown if a mining process with the given id could not be found
   */
  void checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(String processId, Role privilege)
      throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   *
   * @param miningProcess
   * @return MiningProcessAccessHolder object.
   */
  MiningProcessAccessHolder getMiningProcessAccessHolder(MiningProcess miningProcess);

}
