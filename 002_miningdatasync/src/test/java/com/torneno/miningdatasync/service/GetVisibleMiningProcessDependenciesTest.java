/*
 * Checks which mining processes the dependency-listing function reports for a record type, and how
 * that depends on the caller. The test registers a case record type with a steward and creates two
 * processes on it as the administrator. It gives only one of them a role map, then runs the
 * function as different users. The rows helper asserts the reported total count and reduces each
 * returned record to a sorted text key, so the assertions do not depend on result order. The
 * data-governor flag is shared escalator state and is reset in a finally block.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.datafabricdependency.function.GetDataFabricDependenciesByRecordTypeUuidFunction;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.record.HostDataStewardPrivilegeEscalator;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.HostUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J18: the processes depending on a record type, as the host's dependency function lists them. */
class GetVisibleMiningProcessDependenciesTest {

  /**
   * Creates a process as the administrator, with caseId, activity and start selected on evRT and
   * caseId on the case type h9-V. The id is returned so a role map can be attached to it.
   */
  private static Long create(String name) {
    Map<String, List<MiningUserSelectedField>> selected =
        HostFixture.selected("evRT", List.of("caseId", "activity", "start"), "h9-V", List.of("caseId"));
    return as(HostUsers.ADMINISTRATOR, () -> bean(MiningLoadJobService.class).createMiningProcess(name, "", HostFixture.EVENT_FACTORY, "evRT",
        HostFixture.CASE_FACTORY, "h9-V", selected, "", "", new ArrayList<>(), ImmutableDictionary.empty(), null, ImmutableDictionary.empty()));
  }

  /**
   * The totalCount check runs before the rows are read. A caller that sees no rows can still
   * assert the full count, as the h9nobody case does: 2 counted, none listed.
   */
  private static List<String> rows(String username, String recordTypeUuid, int totalCount) {
    ImmutableDictionary result = (ImmutableDictionary) as(username,
        () -> bean(GetDataFabricDependenciesByRecordTypeUuidFunction.class).eval(recordTypeUuid)).getValue();
    assertEquals(Type.INTEGER.valueOf(totalCount), result.get("totalCount"));
    // Each row becomes name|externalLogId|canAccess. A process with no log id gives an empty
    // middle part, as in h9 dependent 1||true. Sorting removes any dependence on the function's
    // row order.
    return Arrays.stream((Object[]) result.get("data").getValue()).map(Record.class::cast)
        .map(r -> r.get("name") + "|" + r.get("externalLogId") + "|" + r.get("canAccess")).sorted().toList();
  }

  @Test
  void dependentsAreListedOnceForStewardsAndGovernors() {
    HostUsers.addUser("h9stew", "u-h9stew");
    HostUsers.addUser("h9nobody", "u-h9nobody");
    bean(RecordCatalogue.class).recordType("h9-V").field("caseId", Type.STRING, 255, "h9 Case", MiningDataSemanticType.CASE_ID)
        .steward("h9stew").eventRecordType("evRT").register();
    // Only the first id is kept because only that process gets a role map, which is what makes the
    // two rows differ in canAccess.
    Long p1 = create("h9 dependent 1");
    create("h9 dependent 2");
    // Two role-map entries repeat the process row in the permission joins (d3).
    RoleMap roleMap = RoleMap.builder().users(Roles.MINING_PROCESS_ANALYST, HostUsers.user("h9stew"))
        .users(Roles.MINING_PROCESS_VIEWER, HostUsers.user("bob")).build();
    // After this call, only the first process gives h9stew a process role.
    as(HostUsers.ADMINISTRATOR, step(() -> bean(MiningProcessService.class).setRoleMap(p1, roleMap, false)));

    // canAccess needs a process role; stewardship of the case record type lists a process without one.
    assertEquals(List.of("h9 dependent 1||true", "h9 dependent 2||false"), rows("h9stew", "h9-V", 2));
    // A user who is neither steward nor role holder sees no rows, yet totalCount still reports
    // both dependents.
    assertEquals(List.of(), rows("h9nobody", "h9-V", 2));
    HostDataStewardPrivilegeEscalator escalator = bean(HostDataStewardPrivilegeEscalator.class);
    // With data-governor access on, the same user sees both rows, but canAccess stays false
    // because the user holds no process role.
    escalator.setDataGovernorAccess(true);
    try {
      assertEquals(List.of("h9 dependent 1||false", "h9 dependent 2||false"), rows("h9nobody", "h9-V", 2));
    } finally {
      // Resetting in finally keeps a failed assertion from leaving the flag on for later tests.
      escalator.setDataGovernorAccess(false);
    }
    // A record type that no process depends on yields a zero count and an empty list.
    assertEquals(List.of(), rows("h9stew", "h9-unused", 0));
  }
}
