/*
 * Stores a process with one alert on its ACTION field and follows that alert through reading,
 * counting, replacement of the whole set and deletion by id. Setting alerts replaces the set.
 * Alerts left out are removed, alerts passed back with their id are kept, and alerts with a null
 * id are added. Deletion goes through the alert service as bob, first without a role and then as
 * analyst. A second process is used to check that ids are matched only within the named process.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.failure;
import static com.torneno.miningdatasync.HostFixture.step;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.acl.Roles;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

// J17: the field alerts of a process: counted, read, set by a data steward and deleted by id by an analyst.
class MiningProcessFieldAlertServiceTest {

  @Test
  void alertsAreReadSetAndDeletedById() {
    MiningProcessAlertType remapped = MiningProcessAlertType.AUTO_REMAPPED_TO_DESCRIPTIVE;
    MiningProcess mp = MiningProcessDaoHbImplTest.store("Alerts h7", "caseRT", (p, field) -> field.addAlertIfNotPresent(remapped));
    Long id = mp.getId();
    MiningProcessService service = bean(MiningProcessService.class);
    MiningProcessFieldAlert alert = as("alice", () -> service.getMiningProcessFieldAlerts(id)).iterator().next();
    assertEquals(remapped, alert.getAlertType());
    // The count needs no user context and is keyed by process id.
    assertEquals(Map.of(id, 1L), service.getCountOfAlertsForMiningProcessesById(Set.of(id)));

    // No administrator bypass: only a data steward of the case record sets alerts
    assertInstanceOf(InsufficientPrivilegesException.class,
        failure(ADMINISTRATOR, step(() -> service.setMiningProcessFieldAlerts(id, Set.of()))));
    // New alerts go on the first provider that has any fields, the EVENT provider with its ACTION
    // field. The CASE provider built by store has none.
    MiningProcessField field = as("alice", () -> service.getProcessProviders(id)).stream()
        .filter(p -> !p.getMiningProcessFields().isEmpty()).findFirst().orElseThrow().getMiningProcessFields().iterator().next();
    // The read alert set back with a new one keeps its id; setting only the new one then drops it
    as("alice", step(() -> service.setMiningProcessFieldAlerts(id, Set.of(alert, new MiningProcessFieldAlert(null, field, remapped)))));
    Set<MiningProcessFieldAlert> both = as("alice", () -> service.getMiningProcessFieldAlerts(id));
    assertEquals(2, both.size());
    assertTrue(both.stream().anyMatch(a -> a.getId().equals(alert.getId())));
    // Whichever of the two ids differs from the read alert's id belongs to the alert just added.
    MiningProcessFieldAlert added = both.stream().filter(a -> !a.getId().equals(alert.getId())).findFirst().orElseThrow();
    as("alice", step(() -> service.setMiningProcessFieldAlerts(id, Set.of(added))));
    assertEquals(Set.of(added.getId()), as("alice", () -> service.getMiningProcessFieldAlerts(id)).stream()
        .map(MiningProcessFieldAlert::getId).collect(toSet()));
    // An empty set removes every alert and the count drops to 0. One new alert is then added so
    // the delete checks have something to remove.
    as("alice", step(() -> service.setMiningProcessFieldAlerts(id, Set.of())));
    assertEquals(Map.of(id, 0L), service.getCountOfAlertsForMiningProcessesById(Set.of(id)));
    as("alice", step(() -> service.setMiningProcessFieldAlerts(id, Set.of(new MiningProcessFieldAlert(null, field, remapped)))));
    Long alertId = as("alice", () -> service.getMiningProcessFieldAlerts(id)).iterator().next().getId();

    MiningProcessFieldAlertService alerts = bean(MiningProcessFieldAlertService.class);
    // Without a role bob gets false for both the real uuid and an unknown one, rather than an
    // exception.
    assertFalse(as("bob", () -> alerts.delete(mp.getUuid(), Set.of(alertId))));
    assertFalse(as("bob", () -> alerts.delete("none", Set.of(alertId))));
    MiningProcessDaoHbImplTest.grant(id, Roles.MINING_PROCESS_ANALYST, "bob");
    // Granting the role alone leaves the alert in place.
    assertEquals(Map.of(id, 1L), service.getCountOfAlertsForMiningProcessesById(Set.of(id)));
    // An alert of another process is not deleted through this process
    Long otherId = MiningProcessDaoHbImplTest.store("Other alerts h7", "caseRT", (p, f) -> f.addAlertIfNotPresent(remapped)).getId();
    Long otherAlertId = as("alice", () -> service.getMiningProcessFieldAlerts(otherId)).iterator().next().getId();
    // The call returns true, yet the other process's alert survives with its count still 1, so
    // true does not mean that anything was removed.
    assertTrue(as("bob", () -> alerts.delete(mp.getUuid(), Set.of(otherAlertId))));
    assertEquals(Map.of(otherId, 1L), service.getCountOfAlertsForMiningProcessesById(Set.of(otherId)));
    // With the process's own alert id the delete takes effect and the count drops to 0.
    assertTrue(as("bob", () -> alerts.delete(mp.getUuid(), Set.of(alertId))));
    assertEquals(Map.of(id, 0L), service.getCountOfAlertsForMiningProcessesById(Set.of(id)));
  }
}
