/*
 * Creates one process as Administrator and gives it a role map with analyst bob, viewer erin7 and
 * viewer group g7, plus a log id. It then checks how role maps, roles and case data stewardship
 * allow or refuse access. The hierarchy check lets an analyst pass as a viewer, but the exact
 * check and the access holder's flags do not. A data steward such as alice passes some checks
 * without holding any role. The first test changes the role map and then restores it, because the
 * other tests read the same process.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.createProcess;
import static com.torneno.miningdatasync.HostFixture.failure;
import static com.torneno.miningdatasync.HostFixture.step;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.portable.Type;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.HostUsers;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J13: role maps and data stewards decide who may see and change a process.
class MiningProcessSecurityServiceTest {

  /**
   * Set in BeforeAll. mp is the process read back after its role map was set, and it is passed
   * directly to the checks that take a process object.
   */
  private static Long id;
  private static MiningProcess mp;
  private final MiningProcessSecurityService security = bean(MiningProcessSecurityService.class);

  @BeforeAll
  static void process() {
    HostUsers.addUser("erin7", "u-erin7");
    HostUsers.addUser("frank7", "u-frank7", "g7");
    HostUsers.addUser("nobody7", "u-nobody7");
    id = createProcess(ADMINISTRATOR, "Security h7");
    as(ADMINISTRATOR, () -> {
      MiningProcessSecurityService security = bean(MiningProcessSecurityService.class);
      security.setRoleMap(id, roleMap(), true);
      mp = security.getById(id);
      // Giving the process this log id lets the later check by log id find it. The check on an
      // unknown log id relies on no process using log-h7-none.
      mp.setLogId("log-h7-security");
      bean(MiningProcessService.class).update(mp);
      return null;
    });
  }

  /** Analyst bob; viewers erin7 and group g7 (frank7). */
  private static RoleMap roleMap() {
    return RoleMap.builder().users(Roles.MINING_PROCESS_ANALYST, HostUsers.user("bob"))
        .users(Roles.MINING_PROCESS_VIEWER, HostUsers.user("erin7"))
        .groups(Roles.MINING_PROCESS_VIEWER, HostUsers.group("g7")).build();
  }

  /**
   * Only works on an InsufficientPrivilegesException, since any other exception type fails the
   * cast.
   */
  private static ErrorCode code(Exception e) {
    return ((InsufficientPrivilegesException) e).getErrorCode();
  }

  @Test
  void roleMapIsReadByViewersAndSetByStewards() {
    RoleMap read = as("erin7", () -> security.getRoleMap(id));
    // The read map equals a freshly built one, so both users and the group g7 survive the round
    // trip.
    assertEquals(roleMap(), read);
    assertInstanceOf(InsufficientPrivilegesException.class, failure("nobody7", () -> security.getRoleMap(id)));
    // Even Administrator gets ObjectNotFoundException for an unknown id, not a privileges failure.
    assertInstanceOf(ObjectNotFoundException.class, failure(ADMINISTRATOR, () -> security.getRoleMap(-7L)));
    RoleMap analystOnly = RoleMap.builder().users(Roles.MINING_PROCESS_ANALYST, HostUsers.user("bob")).build();
    // Being analyst is not enough to change the role map, and the error code names the missing
    // data steward role.
    assertEquals(ErrorCode.MINING_PROCESS_NOT_DATA_STEWARD_INSUFFICIENT_PRIVILEGES,
        code(failure("bob", step(() -> security.setRoleMap(id, analystOnly, false)))));

    // alice sets the map without holding any role. bob, still analyst in the new map, can then
    // read it.
    as("alice", step(() -> security.setRoleMap(id, analystOnly, false)));
    assertEquals(analystOnly, as("bob", () -> security.getRoleMap(id)));
    // a role map read before is stored again
    as(ADMINISTRATOR, step(() -> security.setRoleMap(id, read, true)));
    assertEquals(roleMap(), as("erin7", () -> security.getRoleMap(id)));
  }

  @Test
  void rolesFollowTheHierarchyAndExactChecksDoNot() {
    // The holder reports the exact role, so analyst bob is not flagged as viewer, although the
    // hierarchy check below gives him viewer privileges.
    MiningProcessAccessHolder holder = as("bob", () -> security.getMiningProcessAccessHolder(mp));
    assertTrue(holder.isUserAnalyst());
    assertFalse(holder.isUserViewer());
    // frank7 has no role by name and is a viewer only through group g7.
    assertTrue(as("frank7", () -> security.getMiningProcessAccessHolder(mp)).isUserViewer());
    // The exact check fails for bob because the map names him analyst, not viewer.
    assertInstanceOf(InsufficientPrivilegesException.class,
        failure("bob", step(() -> security.checkExactPrivilegesInRoleMap(roleMap(), Roles.MINING_PROCESS_VIEWER))));
    assertTrue(as("bob", () -> security.doesUserHaveRolePrivilegesForProcess(mp, Roles.MINING_PROCESS_VIEWER)));
    // The hierarchy runs one way only, so viewer erin7 lacks analyst privileges.
    assertFalse(as("erin7", () -> security.doesUserHaveRolePrivilegesForProcess(mp, Roles.MINING_PROCESS_ANALYST)));

    // The check accepts either the id or the uuid. On failure it reports the
    // not-found-or-insufficient code rather than a plain privileges code.
    as("erin7", step(() -> security.checkUserHasRolePrivilegesForProcess(id, Roles.MINING_PROCESS_VIEWER)));
    assertEquals(ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES, code(failure("erin7",
        step(() -> security.checkUserHasRolePrivilegesForProcess(mp.getUuid(), Roles.MINING_PROCESS_ANALYST)))));
    // By log id, the check fails when a known process's log is asked for without the role. It
    // passes without error when no process has that log id.
    assertInstanceOf(InsufficientPrivilegesException.class, failure("erin7",
        step(() -> security.checkUserHasRolePrivilegesForProcessUnsafe("log-h7-security", Roles.MINING_PROCESS_ANALYST))));
    as("erin7", step(() -> security.checkUserHasRolePrivilegesForProcessUnsafe("log-h7-none", Roles.MINING_PROCESS_ANALYST)));
  }

  @Test
  void dataStewardsPassWithoutARole() {
    // alice holds no role on the process, so the plain role check is false, yet getById still
    // returns the process to her.
    assertFalse(as("alice", () -> security.doesUserHaveRolePrivilegesForProcess(mp, Roles.MINING_PROCESS_VIEWER)));
    assertEquals("Security h7", as("alice", () -> security.getById(id)).getName());
    // As case steward alice passes this check even though it asks for analyst.
    as("alice", step(() -> security.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(
        mp.getUuid(), Roles.MINING_PROCESS_ANALYST)));
    // bob holds a role but does not steward the case record, so the steward check throws with the
    // steward error code.
    assertEquals(ErrorCode.MINING_PROCESS_NOT_DATA_STEWARD_INSUFFICIENT_PRIVILEGES,
        code(failure("bob", step(() -> security.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(id)))));
    MiningProcess eventsOnly = MiningProcessDaoHbImplTest.store("Events only h7", null, (p, f) -> { });
    // An events-only process has no CASE provider, so its case record cannot be checked and the
    // call ends in IllegalStateException.
    assertInstanceOf(IllegalStateException.class,
        failure("alice", step(() -> security.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(eventsOnly))));

    // by name or through a group, in either steward role
    bean(RecordCatalogue.class).recordType("caseRT7g").field("caseId", Type.STRING, 255)
        .groups(Roles.RECORD_TYPE_PROD_DATA_STEWARD, "g7").register();
    // frank7 passes only through group g7, which caseRT7g lists under the production data steward
    // role.
    as("frank7", step(() -> security.isCurrentUserDataStewardOfRecordType("caseRT7g")));
    DataStewardAccessValidator<?> validator = bean(DataStewardAccessValidator.class);
    // The validator checks the named user, not the caller: bob asks about frank7, and alice asks
    // about bob, who does not steward caseRT.
    assertTrue(as("bob", () -> validator.isSelectedUserDataStewardOfRecordType("frank7", "caseRT7g")));
    assertFalse(as("alice", () -> validator.isSelectedUserDataStewardOfRecordType("bob", "caseRT")));
  }
}
