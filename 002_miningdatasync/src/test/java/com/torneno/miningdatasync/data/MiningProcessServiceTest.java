/*
 * Drives the process service end to end in the started program. It covers create, reads by id,
 * name, uuid and log id, update with and without pushing the name to the fake mining server,
 * delete, and the privilege checks that gate each of these. Each test creates its own process
 * through createProcess. The assertions show that such a process has an EVENT provider with 3
 * fields, a CASE provider with 2 fields and two dependencies. Order annotations matter only for
 * the delete-all test.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.awaitSync;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.createProcess;
import static com.torneno.miningdatasync.HostFixture.failure;
import static com.torneno.miningdatasync.HostFixture.step;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.processminingclient.FakeProcessMiningServer;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.HostUsers;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// J12: store and read processes through the started program.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MiningProcessServiceTest {

  private final MiningProcessService service = bean(MiningProcessService.class);

  @Test
  void storesReadsUpdatesAndDeletesAProcessWithItsProviders() {
    Long id = createProcess(ADMINISTRATOR, "Orders h7");
    MiningProcess mp = as(ADMINISTRATOR, () -> service.getById(id));
    assertEquals("Orders h7", mp.getName());
    // A process from createProcess carries the log id -1.
    assertEquals("-1", mp.getLogId());
    assertEquals(id, as(ADMINISTRATOR, () -> service.getByName("Orders h7")).getId());
    assertEquals(id, as(ADMINISTRATOR, () -> service.getByUuid(mp.getUuid())).getId());
    assertEquals(mp.getUuid(), as(ADMINISTRATOR, () -> service.getUuidByName("Orders h7")));

    // The later provider lookup by log id uses this new log id.
    mp.setLogId("log-h7-store");
    mp.setName("Orders h7 renamed");
    mp.setSyncSchedule(new MiningSyncSchedule(true, MiningScheduleFrequencyType.WEEKLY, null, "{}"));
    as(ADMINISTRATOR, step(() -> service.update(mp)));
    assertEquals("Orders h7 renamed", as(ADMINISTRATOR, () -> service.getByLogId("log-h7-store")).getName());
    // Only the weekly frequency of the stored schedule is read back.
    assertEquals(MiningScheduleFrequencyType.WEEKLY, as(ADMINISTRATOR, () -> service.getProcessSyncSchedule(id)).getFrequency());

    // providers with their fields, and dependencies, readable after the call
    MiningProcessDaoHbImplTest.grant(id, Roles.MINING_PROCESS_VIEWER, "bob");
    // The lookups by id, by uuid and by log id must each give viewer bob the same provider types
    // with the same field counts.
    for (Set<MiningProcessProvider> providers : List.of(as("bob", () -> service.getProcessProviders(id)),
        as("bob", () -> service.getProcessProvidersByUuid(mp.getUuid())),
        as("bob", () -> service.getProcessProvidersByLogId("log-h7-store")))) {
      assertEquals(Set.of("EVENT:3", "CASE:2"), providers.stream()
          .map(p -> p.getProviderType() + ":" + p.getMiningProcessFields().size()).collect(Collectors.toSet()));
    }
    assertEquals(2, as("bob", () -> service.getMiningProcessDependenciesById(id)).size());
    // An unknown id throws MiningProcessNotFoundException here, while getById returns null for a
    // deleted process.
    assertInstanceOf(MiningProcessNotFoundException.class, failure("bob", () -> service.getProcessProviders(-7L)));

    as(ADMINISTRATOR, step(() -> service.delete(id)));
    // After delete, both the id lookup and the lookup by the new name return null instead of
    // throwing.
    assertNull(as(ADMINISTRATOR, () -> service.getById(id)));
    assertNull(as(ADMINISTRATOR, () -> service.getUuidByName("Orders h7 renamed")));
  }

  @Test
  void updateWithRefreshRenamesTheLogOnTheMiningServer() throws Exception {
    Long id = createProcess(ADMINISTRATOR, "Refresh h7");
    // The initial load job puts a log on the fake server. awaitSync returns the process after the
    // sync, and that process's log id names the log held by the server.
    as(ADMINISTRATOR, step(() -> bean(MiningLoadJobService.class).startInitialMiningLoadJob(id, null, null)));
    MiningProcess mp = awaitSync(id);
    FakeProcessMiningServer server = bean(FakeProcessMiningServer.class);
    mp.setName("Refresh h7 quiet");
    // A plain update changes the name only locally, and the server log keeps the old name.
    as(ADMINISTRATOR, step(() -> service.update(mp)));
    assertEquals("Refresh h7", server.heldLog(mp.getLogId()).name);
    mp.setName("Refresh h7 pushed");
    // Passing true also pushes the new name to the server log, and the stored name changes too.
    as(ADMINISTRATOR, step(() -> service.update(mp, true)));
    assertEquals("Refresh h7 pushed", server.heldLog(mp.getLogId()).name);
    assertEquals("Refresh h7 pushed", as(ADMINISTRATOR, () -> service.getById(id)).getName());
  }

  @Test
  void privilegesGateReadsUpdatesAndDeletes() {
    Long id = createProcess(ADMINISTRATOR, "Rules h7");
    HostUsers.addUser("nobody7", "u-nobody7");
    HostUsers.addUser("viewer7", "u-viewer7");
    MiningProcessDaoHbImplTest.grant(id, Roles.MINING_PROCESS_VIEWER, "viewer7");
    // A user with no role gets the not-found-or-insufficient code even though the process exists.
    assertEquals(ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
        ((InsufficientPrivilegesException) failure("nobody7", () -> service.getById(id))).getErrorCode());
    assertInstanceOf(InsufficientPrivilegesException.class, failure("nobody7", () -> service.getProcessProviders(id)));
    MiningProcess mp = as("viewer7", () -> service.getById(id));
    // A viewer can read the process but cannot update or delete it. Deleting an unknown id also
    // fails on privileges for the viewer, not as not found.
    assertInstanceOf(InsufficientPrivilegesException.class, failure("viewer7", step(() -> service.update(mp))));
    assertInstanceOf(InsufficientPrivilegesException.class, failure("viewer7", step(() -> service.delete(id))));
    assertInstanceOf(InsufficientPrivilegesException.class, failure("viewer7", step(() -> service.delete(-7L))));
    mp.setLogId(null);
    // Update refuses a null log id with IllegalArgumentException, even for Administrator.
    assertInstanceOf(IllegalArgumentException.class, failure(ADMINISTRATOR, step(() -> service.update(mp))));
  }

  // Deletes every process of the shared context; runs last and asserts only through its own process.
  @Test
  @Order(Integer.MAX_VALUE)
  void deleteAllRemovesEveryProcess() {
    Long id = createProcess(ADMINISTRATOR, "DeleteAll h7");
    // Administrator runs deleteAll. The check afterwards looks only at the process created here,
    // which must be gone.
    as(ADMINISTRATOR, step(service::deleteAll));
    assertNull(as(ADMINISTRATOR, () -> service.getById(id)));
  }
}
