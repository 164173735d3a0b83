/*
 * Captures the rows the security audit logger writes, through its own layout, while a role map is
 * saved as administrator. Only a real change made by a user yields a row. The row holds a
 * timestamp, then the user, process name, uuid, the previous role map, and the new role map in
 * quotes.
 */
package com.torneno.miningdatasync.logging;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.HostUsers;

import java.util.List;

import org.junit.jupiter.api.Test;

// J25: a role-map change made by a user is written to the audit log; system changes and no-op saves are not.
class MiningProcessSecurityAuditLogTest {

  /**
   * Returns only the rows logged during this one save; forProcessCreate marks the save as part of
   * creating a process.
   */
  private static List<String> setRoleMap(Long id, RoleMap roleMap, boolean forProcessCreate) throws Exception {
    return HostFixture.logRows(MiningProcessSecurityAuditLog.LOGGER_NAME,
        new MiningProcessSecurityAuditLog.MiningProcessSecurityAuditLogLayout(),
        () -> as(ADMINISTRATOR, HostFixture.step(() -> bean(MiningProcessService.class).setRoleMap(id, roleMap, forProcessCreate))));
  }

  @Test
  void userChangeOfARoleMapIsAudited() throws Exception {
    // The nanoTime suffix keeps the name distinct from processes stored by earlier runs or other
    // tests.
    String name = "h10 audited " + System.nanoTime();
    Long id = HostFixture.createProcess(ADMINISTRATOR, name);
    MiningProcess mp = as(ADMINISTRATOR, () -> bean(MiningProcessService.class).getById(id));
    // Read before the change, because the row must show the role map as it was.
    String previous = mp.getRoleMap().toString();
    RoleMap bobAnalyst = RoleMap.builder().users(Roles.MINING_PROCESS_ANALYST, HostUsers.user("bob")).build();

    List<String> rows = setRoleMap(id, bobAnalyst, false);
    assertEquals(1, rows.size());
    // Splits at the first comma only: the varying timestamp is checked on its own, and the rest,
    // which itself contains commas, is compared whole.
    String[] row = rows.get(0).split(",", 2);
    assertTrue(Long.parseLong(row[0]) > 0);
    assertEquals(String.join(",", ADMINISTRATOR, name, mp.getUuid(), previous, "\"" + bobAnalyst + "\""), row[1]);
    assertEquals("Timestamp,Username,Name,UUID,Previous Rolemap,New Rolemap",
        new MiningProcessSecurityAuditLog.MiningProcessSecurityAuditLogLayout().getHeader().trim());

    // saving the same role map again changes nothing; a change made while creating a process is the system's
    assertEquals(List.of(), setRoleMap(id, bobAnalyst, false));
    // A save made while creating a process is logged as a system change, so it writes no row even
    // though the role map differs.
    assertEquals(List.of(), setRoleMap(id, RoleMap.builder().build(), true));
  }
}
