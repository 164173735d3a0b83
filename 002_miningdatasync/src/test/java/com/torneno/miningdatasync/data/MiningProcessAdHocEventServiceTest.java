/*
 * Stores a process whose ACTION field carries two ad-hoc events: B, still open, and X, already
 * dismissed. It then checks listing and dismissing through the ad-hoc event service as alice, who
 * passes, and as bob, who is refused. A process read through the process service includes the
 * events only while the feature toggle is overridden on, while the process service's own event
 * listing returns them to bob regardless. Dismissing comes last, so every earlier read sees the
 * stored flags unchanged.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.failure;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.InMemoryFeatureToggleClient;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

// J16 (list and dismiss): the ad-hoc events of a process, for data stewards of its case record.
class MiningProcessAdHocEventServiceTest {

  /**
   * Maps each event name to its dismissed flag. toMap throws on a repeated name, so the events
   * stored here must have distinct names.
   */
  private static Map<String, Boolean> dismissed(Collection<MiningProcessAdHocEvent> events) {
    return events.stream().collect(Collectors.toMap(MiningProcessAdHocEvent::getEventName,
        MiningProcessAdHocEvent::getIsDismissed));
  }

  @Test
  void dataStewardsListAndDismissTheEvents() {
    // The store helper passes the callback the process and its single ACTION field, and both
    // events hang off that field.
    MiningProcess mp = MiningProcessDaoHbImplTest.store("AdHoc h7", "caseRT", (p, field) ->
        field.setMiningProcessAdHocEvents(Set.of(new MiningProcessAdHocEvent(p, field, false, "B"),
            new MiningProcessAdHocEvent(p, field, true, "X"))));
    Long id = mp.getId();
    MiningProcessAdHocEventService events = bean(MiningProcessAdHocEventService.class);
    MiningProcessService service = bean(MiningProcessService.class);
    assertEquals(Map.of("B", false, "X", true), dismissed(as("alice", () -> events.getByMiningProcessId(id))));
    // bob gets a privileges failure, while an unknown id gives ObjectNotFoundException even to
    // alice.
    assertInstanceOf(InsufficientPrivilegesException.class, failure("bob", () -> events.getByMiningProcessId(id)));
    assertInstanceOf(ObjectNotFoundException.class, failure("alice", () -> events.getByMiningProcessId(-7L)));

    // A process read carries its events only while ad-hoc recommendations are on; the stored ones stay
    InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);
    toggles.setOverride("ae.process-setup.ad-hoc-recommendations", true);
    try {
      assertEquals(2, as("alice", () -> service.getByUuid(mp.getUuid())).getMiningProcessAdhocEvents().size());
    } finally {
      // Clearing the override in finally keeps it from leaking into later tests in the shared
      // context, even if the assertion fails.
      toggles.clearOverride("ae.process-setup.ad-hoc-recommendations");
    }
    assertTrue(as("alice", () -> service.getByUuid(mp.getUuid())).getMiningProcessAdhocEvents().isEmpty());
    // Here bob, whom the event service refused, gets both stored events with their flags, and the
    // toggle has already been cleared.
    assertEquals(Map.of("B", false, "X", true), dismissed(as("bob", () -> service.getMiningProcessAdHocEvents(id))));

    // Dismissing reports failure by returning false rather than throwing, both for bob and for an
    // unknown id. Only alice's call on the real id returns true, which flips B and leaves X
    // dismissed.
    assertFalse(as("bob", () -> events.dismissAdHocEvents(id)));
    assertFalse(as("alice", () -> events.dismissAdHocEvents(-7L)));
    assertTrue(as("alice", () -> events.dismissAdHocEvents(id)));
    assertEquals(Map.of("B", true, "X", true), dismissed(as("alice", () -> events.getByMiningProcessId(id))));
  }
}
