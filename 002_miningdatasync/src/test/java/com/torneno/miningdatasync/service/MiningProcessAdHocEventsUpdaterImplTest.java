/*
 * Exercises the ad-hoc event updater end to end while three gates are on: the feature toggle, the
 * Process HQ AI setting and the current Bedrock region. A first load sends the generation pipeline
 * the log's event classes and stores the names the pipeline returns as undismissed events. After
 * they are dismissed, a later update on the same activity field keeps the stored, now dismissed,
 * events and adds only new names. With any one gate off an update leaves the events as they were,
 * and moving ACTION to another field replaces the events and empties the old field's set.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.step;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.features.InMemoryFeatureToggleClient;
import com.torneno.generation.data.TextPipelineData;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAdHocEvent;
import com.torneno.miningdatasync.data.MiningProcessAdHocEventService;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProvider.MiningProcessProviderType;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processinsightsgeneration.adhocevents.InMemoryGenerationPipeline;
import com.torneno.processinsightsgeneration.adhocevents.SettableRegionConfiguration;
import com.torneno.security.user.HostUsers;
import com.torneno.suite.SettableProcessHqConfiguration;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J16: ad-hoc event suggestions of a load, dismissing them, and a later round of suggestions. */
class MiningProcessAdHocEventsUpdaterImplTest {
  /**
   * Feature toggle key; the test overrides it and clears the override in the finally block, since
   * the toggle client bean is shared.
   */
  private static final String TOGGLE = "ae.process-setup.ad-hoc-recommendations";
  private static final String ADMIN = HostUsers.ADMINISTRATOR;

  /**
   * Renders each event as "name:dismissed" in a sorted TreeSet, so comparisons ignore order but
   * still check the dismissed flag; an undismissed event B becomes "B:false".
   */
  private static Set<String> names(Set<MiningProcessAdHocEvent> events) {
    return events.stream().map(e -> e.getEventName() + ":" + e.getIsDismissed()).collect(Collectors.toCollection(TreeSet::new));
  }

  /**
   * Returns the provider's first field with the given semantic and fails the test with
   * NoSuchElementException if there is none; it compares with ==, which matches the enum constants
   * passed in.
   */
  private static MiningProcessField field(MiningProcessProvider provider, Object semantic) {
    return provider.getMiningProcessFields().stream().filter(f -> f.getSemantic() == semantic).findFirst().orElseThrow();
  }

  @Test
  void suggestionsAreAddedKeptAndGated() throws Exception {
    InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);
    SettableProcessHqConfiguration processHq = bean(SettableProcessHqConfiguration.class);
    SettableRegionConfiguration region = bean(SettableRegionConfiguration.class);
    InMemoryGenerationPipeline pipeline = bean(InMemoryGenerationPipeline.class);
    MiningProcessService service = bean(MiningProcessService.class);
    MiningProcessAdHocEventsUpdater updater = bean(MiningProcessAdHocEventsUpdater.class);
    // Keeps the starting region so gatesOn and the finally block can restore it after the loop
    // switches to another region.
    String currentRegion = region.getCurrentBedrockRegion();
    // Switches all three gates on; it runs again after each single gate is turned off, so every
    // later check starts with all gates on.
    Runnable gatesOn = () -> {
      toggles.setOverride(TOGGLE, true);
      processHq.setProcessHqAiFeaturesEnabled(true);
      region.setCurrentBedrockRegion(currentRegion);
    };
    gatesOn.run();
    // Generated: the log's last event class, and "X".
    pipeline.setResponder(names -> new LinkedHashSet<>(List.of(names[names.length - 1], "X")));
    try {
      Long id = HostFixture.createProcess(ADMIN, "h9 ad-hoc events");
      as(ADMIN, step(() -> bean(MiningLoadJobService.class).startInitialMiningLoadJob(id, null, "u-administrator")));
      HostFixture.awaitSync(id);
      // The last request is the one the load made; its content A, B makes the responder return B
      // and X, the two undismissed events asserted below.
      TextPipelineData request = pipeline.getRequests().get(pipeline.getRequests().size() - 1);
      assertEquals("AD-HOC-EVENTS-TASK-ID-" + id, request.getTaskId());
      assertArrayEquals(new String[] {"A", "B"}, request.getContent());
      assertEquals(Set.of("B:false", "X:false"), names(as(ADMIN, () -> service.getMiningProcessAdHocEvents(id))));
      MiningProcessAdHocEventService events = bean(MiningProcessAdHocEventService.class);
      // Dismissing runs as a non-administrator and must report true; the expected set further down
      // shows both B and X flagged as dismissed.
      assertTrue(as("alice", () -> events.dismissAdHocEvents(id)));

      // A later round on the same activity field keeps the stored events and adds the new names.
      MiningProcess mp = as(ADMIN, () -> service.getById(id));
      // The EVENT provider's ACTION field also holds its own event set, which must match the
      // process's set after each update.
      MiningProcessProvider eventProvider = as(ADMIN, () -> service.getProcessProviders(id)).stream()
          .filter(p -> p.getProviderType() == MiningProcessProviderType.EVENT).findFirst().orElseThrow();
      MiningProcessField activity = field(eventProvider, ACTION);
      // B comes back again and stays dismissed, X is kept although it is not returned, and only Y
      // is added undismissed.
      pipeline.setResponder(names -> Set.of("B", "Y"));
      // The update runs directly on the in-memory process and provider, with no load, so both mp
      // and the field must show the result.
      updater.updateMiningProcess(mp, eventProvider);
      Set<String> expected = Set.of("B:true", "X:true", "Y:false");
      assertEquals(expected, names(mp.getMiningProcessAdhocEvents()));
      assertEquals(expected, names(activity.getMiningProcessAdHocEvents()));

      // Z is what an update would add if it got past the gates; each loop pass asserts the set is
      // unchanged, so Z must never appear.
      pipeline.setResponder(names -> Set.of("Z"));
      // Each lambda turns off exactly one gate: the toggle, the AI setting, or the region, which
      // is set to a value other than the current one.
      for (Runnable gateOff : List.<Runnable>of(() -> toggles.setOverride(TOGGLE, false),
          () -> processHq.setProcessHqAiFeaturesEnabled(false), () -> region.setCurrentBedrockRegion("xx-none-1"))) {
        gateOff.run();
        updater.updateMiningProcess(mp, eventProvider);
        assertEquals(expected, names(mp.getMiningProcessAdhocEvents()));
        gatesOn.run();
      }
      // Another activity field: the old field's events are dropped.
      activity.setSemantic(null);
      field(eventProvider, START).setSemantic(ACTION);
      updater.updateMiningProcess(mp, eventProvider);
      assertEquals(List.of(Set.of("Z:false"), Set.of()), List.of(names(mp.getMiningProcessAdhocEvents()), names(activity.getMiningProcessAdHocEvents())));
    } finally {
      // Restores the shared beans: no toggle override, AI features off, the starting region, and a
      // responder that echoes the given names back.
      toggles.clearOverride(TOGGLE);
      processHq.setProcessHqAiFeaturesEnabled(false);
      region.setCurrentBedrockRegion(currentRegion);
      pipeline.setResponder(names -> new LinkedHashSet<>(Arrays.asList(names)));
    }
  }
}
