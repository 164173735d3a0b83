/*
 * Runs a full process load with the load-job service's log4j logger at DEBUG, then looks at what
 * lands in the in-memory content store. It also calls the data logger directly for a record type
 * that belongs to no application. Record types come from the fixture under a name prefix, and
 * documents are later picked out by that same prefix. Each test therefore sees only its own files,
 * although the content service bean is shared.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torneno.common.config.InMemoryApplicationService;
import com.torneno.common.config.InMemoryContentService;
import com.torneno.common.config.InMemoryContentService.StoredDocument;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.TypedUuid;
import com.torneno.ix.spring.InMemoryDesignObjectSearchService;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningdatasync.service.MiningLoadJobServiceImpl;
import com.torneno.security.user.HostUsers;
import com.torneno.suiteapi.applications.Application;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

// J27: at DEBUG level a load also writes its data and semantics as documents of the event record type's application.
class ProcessMiningDataLoggerImplTest {
  /**
   * Two events of one case, flattened as case id, activity and start timestamp for each event in
   * turn.
   */
  private static final String[] EVENTS = {"c1", "A", "2024-01-01 10:00:00", "c1", "B", "2024-01-01 11:00:00"};

  /**
   * The prefix filter stands in for clearing the store, which other tests also write to; it keeps
   * their documents out of the assertions.
   */
  private static List<StoredDocument> documents(String prefix) {
    return bean(InMemoryContentService.class).getDocuments().stream().filter(d -> d.getName().startsWith(prefix)).toList();
  }

  /**
   * Joins name and extension, so the assertions compare full file names such as "h10dbgEv - Event
   * Log.csv".
   */
  private static List<String> names(List<StoredDocument> documents) {
    return documents.stream().map(d -> d.getName() + "." + d.getExtension()).toList();
  }

  @Test
  void debugLoadWritesDocumentsOfTheApplication() throws Exception {
    HostFixture.recordTypes("h10dbg", EVENTS);
    Application app = bean(InMemoryApplicationService.class).createApplication("h10-app");
    // Links the event record type to the application as a dependent. Without this link the
    // application lookup yields null, as the second test shows, and nothing would be attached to
    // the application.
    bean(InMemoryDesignObjectSearchService.class).addDependent(
        new TypedUuid(IaType.RECORD_TYPE, "h10dbgEv"), new TypedUuid(IaType.APPLICATION, "h10-app"));
    Long id = HostFixture.createProcessOn("h10dbg", "h10 debug");
    // The logger's current level is saved here and restored in the finally block, so DEBUG does
    // not stay set for other tests that use the same log4j logger.
    Logger log = Logger.getLogger(MiningLoadJobServiceImpl.class);
    Level level = log.getLevel();
    log.setLevel(Level.DEBUG);
    try {
      // Starts the load as administrator and waits for the sync to finish before any documents are
      // read.
      as(HostUsers.ADMINISTRATOR, step(() -> bean(MiningLoadJobService.class).startMiningLoadJob(id)));
      assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, HostFixture.awaitSync(id).getSyncStatus());
    } finally {
      log.setLevel(level);
    }
    List<StoredDocument> written = documents("h10dbg");
    // The order is fixed: the event log, then its semantics, then the case attributes, then their
    // semantics.
    assertEquals(List.of("h10dbgEv - Event Log.csv", "h10dbgEv - Event Log Semantics.txt",
        "h10dbgCase - Case Attributes.csv", "h10dbgCase - Case Attributes Semantics.txt"), names(written));
    // The event log CSV of the two events in EVENTS has three lines.
    assertEquals(3, written.get(0).getText().lines().count());
    // Every written document's uuid must be registered as a content object of the application, in
    // the same order as written.
    assertEquals(written.stream().map(StoredDocument::getUuid).toList(), app.getObjectsByType(com.torneno.ix.Type.CONTENT));
  }

  @Test
  void recordTypeOfNoApplicationStillGetsItsDocuments() throws Exception {
    HostFixture.recordTypes("h10noapp", EVENTS);
    ProcessMiningDataLogger dataLogger = bean(ProcessMiningDataLogger.class);
    org.slf4j.Logger logger = LoggerFactory.getLogger(ProcessMiningDataLoggerImplTest.class);
    // No dependent link is registered for this record type, so no application id is found.
    Long appId = dataLogger.getApplicationIdFromRecordUuid("h10noappEv", logger);
    assertNull(appId);
    // Builds only the event provider, with the selected event fields caseId, activity and start
    // and no case fields, taking the entry for the event record type.
    MiningDataProvider events = bean(MiningDataProviderRegistry.class).getMiningDataProvider(HostFixture.EVENT_FACTORY,
        "h10noappEv", "h10noappCase", HostFixture.selected(List.of("caseId", "activity", "start"), List.of()).get("evRT"),
        null, List.of(), List.of(), null, null);
    // A null application id still produces the documents; only the event log pair appears because
    // only the event provider is logged.
    dataLogger.logAndWriteMiningDataForDebugging(events, "Event Log", appId, logger, "h10-process");
    assertEquals(List.of("h10noappEv - Event Log.csv", "h10noappEv - Event Log Semantics.txt"),
        names(documents("h10noapp")));
  }
}
