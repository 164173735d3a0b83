/*
 * Drives the mining load-job service end to end through the started host: creating a process, its
 * first load, re-syncing, editing and failing loads. A steward user and the evRT8 and caseRT8
 * record types are registered once before all tests. Each test creates processes with distinct
 * names, so their uploads, logs and notices can be told apart in the shared fakes. Loads are
 * started as a user and then awaited with awaitSync. Afterwards the stored process, the fake
 * server's calls and held logs, and the objects in the fake S3 store are inspected. Feature-toggle
 * overrides set by a test are cleared in finally blocks because the toggle client is shared.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.*;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.InMemoryFeatureToggleClient;
import com.torneno.miningdatasync.MiningDataSyncSpringConfig;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProvider.MiningProcessProviderType;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.schedule.MiningScheduleDayOfWeek;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processminingclient.FakeProcessMiningServer;
import com.torneno.processminingclient.error.ProcessMiningClientErrorCode;
import com.torneno.processminingclient.generated.model.ApiLogsCsvCaseAttributesEventSemanticsPostRequest1;
import com.torneno.processminingclient.s3.FakeS3Server;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.user.HostUsers;
import com.torneno.suite.RecordingPhqActionObserverSubject;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The core pipeline through the started program: define, first load, re-sync, edit, and failing loads. */
class MiningLoadJobServiceTest {

  /**
   * Toggle that selects async log uploads. Tests that look for the createLog and updateLog calls
   * turn it off.
   */
  private static final String ASYNC_UPLOADS = "ae.monitoring-enablement.async-mining-log-uploads";
  /**
   * Event filter that drops rows whose activity is B. updateRenamesFiltersAndReloads checks that
   * only activity A reaches the log.
   */
  private static final String FILTER = "{\"filterMode\":\"AND\",\"dataFilters\":[{\"fieldQueryInfo\":\"activity\","
      + "\"operator\":\"<>\",\"value\":\"B\",\"secondaryValue\":null}]}";

  /**
   * Set once in registerSteward and shared by every test in the class.
   */
  private static MiningLoadJobService service;
  private static FakeProcessMiningServer server;

  /**
   * Registers the shared user and record types once. Rows c1 with amount 10.0 and c2 with 20.0
   * become the two uploaded case rows.
   */
  @BeforeAll
  static void registerSteward() {
    service = bean(MiningLoadJobService.class);
    server = bean(FakeProcessMiningServer.class);
    HostUsers.addUser("carol8", "u-carol8");
    registerEvents("evRT8", true, true);
    bean(RecordCatalogue.class).recordType("caseRT8")
        .field("caseId", Type.STRING, 255, "Order", CASE_ID)
        .field("amount", Type.DOUBLE, 0, "Amount", null)
        .steward("carol8").eventRecordType("evRT8").register();
    bean(RecordCatalogue.class).addRow("caseRT8", Map.of("caseId", "c1", "amount", 10.0));
    bean(RecordCatalogue.class).addRow("caseRT8", Map.of("caseId", "c2", "amount", 20.0));
  }

  /** An event record type like evRT (steward carol8), with or without the activity field and rows. */
  private static void registerEvents(String uuid, boolean withActivity, boolean withRows) {
    RecordCatalogue catalogue = bean(RecordCatalogue.class);
    // The activity field is optional so that a type can be re-registered without it. A process
    // created earlier then refers to a field that no longer exists.
    RecordCatalogue.RecordTypeBuilder builder = catalogue.recordType(uuid).field("caseId", Type.STRING, 255, "Case ID", CASE_ID);
    if (withActivity) {
      builder.field("activity", Type.STRING, 255, "Activity", ACTION);
    }
    builder.field("start", Type.TIMESTAMP, 0, "Start", START).steward("carol8").register();
    // Without rows the type exists but a load finds no data, which the empty-data failure case
    // relies on.
    if (withRows) {
      // Three events in two cases: c1 runs A at 10:00 and B at 11:00, and c2 has a single A.
      catalogue.addRow(uuid, Map.of("caseId", "c1", "activity", "A", "start", "2024-01-01 10:00:00"));
      catalogue.addRow(uuid, Map.of("caseId", "c1", "activity", "B", "start", "2024-01-01 11:00:00"));
      catalogue.addRow(uuid, Map.of("caseId", "c2", "activity", "A", "start", "2024-01-02 09:00:00"));
    }
  }

  /**
   * Creates a process as the given user, using the given event type and the case type caseRT8 with
   * the listed selected fields. The eventFilters JSON and the schedule may be empty or null.
   */
  private static Long create(String user, String name, String eventRT, List<String> event, List<String> cases,
      String eventFilters, MiningSyncSchedule schedule) {
    return as(user, () -> service.createMiningProcess(name, "Order handling", EVENT_FACTORY, eventRT, CASE_FACTORY, "caseRT8",
        selected(eventRT, event, "caseRT8", cases), "", eventFilters, new ArrayList<>(), ImmutableDictionary.empty(), schedule,
        ImmutableDictionary.empty()));
  }

  /**
   * Default create by the steward, with all three event fields and both case fields, no filter and
   * no schedule.
   */
  private static Long create(String name, String eventRT) {
    return create("carol8", name, eventRT, List.of("caseId", "activity", "start"), List.of("caseId", "amount"), "", null);
  }

  /**
   * Starts the initial load as the steward and returns the process that awaitSync yields once the
   * sync ends.
   */
  private static MiningProcess firstLoad(Long id) throws Exception {
    as("carol8", () -> {
      service.startInitialMiningLoadJob(id, null, null);
      return null;
    });
    return awaitSync(id);
  }

  /**
   * Edits and reloads as the administrator. The enhance flag is passed through to the service, and
   * the call waits for the resulting sync.
   */
  private static void update(Long id, String name, List<String> cases, String eventFilters, boolean enhance) throws Exception {
    as(HostUsers.ADMINISTRATOR, () -> {
      service.updateMiningProcessAndStartMiningLoadJob(id, name, EVENT_FACTORY, "evRT8", CASE_FACTORY, "caseRT8",
          selected("evRT8", List.of("caseId", "activity", "start"), "caseRT8", cases), "", eventFilters, new ArrayList<>(),
          ImmutableDictionary.empty(), enhance, ImmutableDictionary.empty());
      return null;
    });
    awaitSync(id);
  }

  /** Log id, statistics, last updater, failed updater and error of the process. */
  private static List<Object> stats(MiningProcess mp) {
    // Arrays.asList is used because List.of rejects nulls, and the failure fields are expected to
    // be null after a good load.
    return Arrays.asList(mp.getLogId(), mp.getNumberOfCases(), mp.getNumberOfEvents(), mp.getAverageCaseDuration(),
        mp.getMedianCaseDuration(), mp.getNumberOfDistinctActions(), mp.getLastSuccessfulUpdateByUserUuid(),
        mp.getFailedUpdateByUserUuid(), mp.getMostRecentErrorJson());
  }

  /** Field path -> semantic (and name in mining, when set) of the provider of that type. */
  private static Map<String, String> fieldsOf(MiningProcess mp, MiningProcessProviderType type) {
    // A TreeMap keyed by field path makes the comparisons ignore order; the merge function keeps
    // the first entry if a path repeats. A value is the semantic, followed by the semantic and
    // name in mining only once a name in mining is set.
    return provider(mp, type).getMiningProcessFields().stream().collect(Collectors.toMap(
        f -> f.getDatasetField().getFieldPath(),
        f -> f.getSemantic() + (f.getNameInMining() == null ? "" : " " + f.getSemanticInMining() + " " + f.getNameInMining()),
        (a, b) -> a, TreeMap::new));
  }

  private static MiningProcessProvider provider(MiningProcess mp, MiningProcessProviderType type) {
    // Returns null when the process has no provider of that type.
    return mp.getMiningProcessProviders().stream().filter(p -> p.getProviderType() == type).findFirst().orElse(null);
  }

  /** The rows of the one uploaded CSV object with this key prefix (all values quoted). */
  private static List<Map<String, String>> uploaded(String prefix) throws IOException {
    // Exactly one object must match the prefix, so each test's process name must be unique in the
    // shared S3 store.
    List<String> names = FakeS3Server.objectNames().stream().filter(n -> n.startsWith("b/tenant/uploads/" + prefix)).toList();
    assertEquals(1, names.size(), names.toString());
    // substring(2) drops the leading b/ of the listed name to get the key. The stored object must
    // carry the KMS key alias/k.
    assertEquals("alias/k", FakeS3Server.storedObject("b", names.get(0).substring(2)).kmsKeyId());
    String csv = new String(FakeS3Server.object("b", names.get(0).substring(2)), StandardCharsets.UTF_8);
    // Every value, headers included, must be double-quoted, and each line must end with a newline.
    assertTrue(csv.matches("(\"[^\"]*\"(,\"[^\"]*\")*\n)+"), csv);
    // The first row is read as the header, so each map is keyed by the display names.
    return CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(new StringReader(csv))
        .stream().map(CSVRecord::toMap).toList();
  }

  @Test
  void createStoresProvidersFiltersScheduleAndDependenciesForStewardsOnly() {
    // A weekly schedule on Monday at 3:05 PM UTC, with the time kept as a JSON value.
    MiningSyncSchedule schedule = new MiningSyncSchedule(true, MiningScheduleFrequencyType.WEEKLY, MiningScheduleDayOfWeek.MONDAY,
        "{\"hour\":\"3\",\"minute\":\"05\",\"meridiem\":\"PM\",\"timeZone\":\"UTC\"}");
    Long id = create("carol8", "Create8", "evRT8", List.of("caseId", "activity", "start"), List.of("caseId", "amount"), FILTER, schedule);

    MiningProcess mp = process(id);
    // Before any load the log id is the placeholder -1, and the sync is already marked in
    // progress.
    assertEquals("-1", mp.getLogId());
    assertEquals(MiningSyncStatus.SYNC_IN_PROGRESS, mp.getSyncStatus());
    assertEquals(Map.of("activity", "ACTION", "caseId", "CASE_ID", "start", "START"), fieldsOf(mp, MiningProcessProviderType.EVENT));
    // The DOUBLE amount field is stored with the NUMERIC_ATTRIBUTE semantic although the catalogue
    // gave it none.
    assertEquals(Map.of("amount", "NUMERIC_ATTRIBUTE", "caseId", "CASE_ID"), fieldsOf(mp, MiningProcessProviderType.CASE));
    assertEquals(FILTER, provider(mp, MiningProcessProviderType.EVENT).getMiningProcessProviderFiltersCfg().getFiltersConfigJson());
    assertNull(provider(mp, MiningProcessProviderType.CASE).getMiningProcessProviderFiltersCfg());
    assertEquals(MiningScheduleFrequencyType.WEEKLY, mp.getSyncSchedule().getFrequency());
    assertEquals(schedule.getScheduleTimeValue(), mp.getSyncSchedule().getScheduleTimeValue());
    // There is one dependency per record type, each pointing at the new process's uuid.
    assertEquals(List.of("caseRT8 " + mp.getUuid(), "evRT8 " + mp.getUuid()), mp.getMiningProcessDependencies().stream()
        .map(d -> d.getRecordTypeUuid() + " " + d.getDependentUuid()).sorted().toList());

    // A user without stewardship is refused. The InsufficientPrivilegesException arrives as the
    // cause of the IllegalStateException.
    Throwable denied = assertThrows(IllegalStateException.class, () -> createProcess("bob", "Bob8")).getCause();
    assertEquals(ErrorCode.MINING_PROCESS_NOT_DATA_STEWARD_INSUFFICIENT_PRIVILEGES, ((InsufficientPrivilegesException) denied).getErrorCode());
    // A field the record type does not have is reported as such, not as an NPE (d6).
    ProcessSyncException missing = assertThrows(ProcessSyncException.class,
        () -> create("carol8", "Missing8", "evRT8", List.of("caseId", "activity", "start", "nope"), List.of("caseId"), "", null));
    assertEquals(ErrorCode.MINING_PROCESS_MISSING_RECORD_FIELDS, missing.getErrorCode());
  }

  @Test
  void firstLoadCreatesTheLogAndResyncReplacesIt() throws Exception {
    InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);
    // Turned off so that the calls checked below are the synchronous createLog and updateLog.
    toggles.setOverride(ASYNC_UPLOADS, false);
    try {
      Long id = create("Orders8", "evRT8");
      firstLoad(id);

      // The columns come in the order of the stored fields (a set); the semantics name them.
      assertEquals(List.of(Map.of("Case ID", "c1", "Activity", "A", "Start", "2024-01-01 10:00:00"),
          Map.of("Case ID", "c1", "Activity", "B", "Start", "2024-01-01 11:00:00"),
          Map.of("Case ID", "c2", "Activity", "A", "Start", "2024-01-02 09:00:00")), uploaded("EVENT_evRT8_Orders8_"));
      assertEquals(List.of(Map.of("Order", "c1", "Amount", "10.0"), Map.of("Order", "c2", "Amount", "20.0")),
          uploaded("CASE_caseRT8_Orders8_"));
      MiningProcess mp = process(id);
      String logId = mp.getLogId();
      // The log has 2 cases and 3 events. The average and median of 1800000.0 ms follow from c1
      // lasting 3600000 ms and c2 lasting 0: (3600000 + 0) / 2. The distinct actions are A and B,
      // the last updater is the steward's uuid, and no failure is recorded.
      assertEquals(Arrays.asList(logId, 2L, 3L, 1800000.0, 1800000.0, 2, "u-carol8", null, null), stats(mp));
      assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, mp.getSyncStatus());
      // After the load, each event field carries its semantic in mining and the field's display
      // name.
      assertEquals(Map.of("activity", "ACTION ACTION Activity", "caseId", "CASE_ID CASE_ID Case ID", "start", "START START Start"),
          fieldsOf(mp, MiningProcessProviderType.EVENT));
      assertEquals("Order handling", server.heldLog(logId).description);
      // The first load creates the log and patches it, and the held log's description equals the
      // process description.
      assertTrue(server.calls().containsAll(List.of("createLog", "patchLogData " + logId)));
      // Creation sends exactly one PROCESS_CREATION notice for this log.
      assertEquals(List.of(PhqAction.PROCESS_CREATION), notices(logId));

      // The call count is taken before the re-sync, so only calls made by the re-sync are
      // searched.
      int calls = server.calls().size();
      as("carol8", () -> {
        service.startMiningLoadJob(id);
        return null;
      });
      assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, awaitSync(id).getSyncStatus());
      assertTrue(server.calls().subList(calls, server.calls().size()).contains("updateLog " + logId));
      assertEquals(logId, process(id).getLogId());
      // The re-sync keeps the same log id and sends no further notice.
      assertEquals(List.of(PhqAction.PROCESS_CREATION), notices(logId));
    } finally {
      toggles.clearOverride(ASYNC_UPLOADS);
    }
  }

  /**
   * Collects the actions whose notice context has a matching logId. Calling equals on logId avoids
   * a failure for notices that carry no logId.
   */
  private static List<PhqAction> notices(String logId) {
    return bean(RecordingPhqActionObserverSubject.class).getNotifications().stream()
        .filter(n -> logId.equals(n.context().get("logId"))).map(RecordingPhqActionObserverSubject.Notification::action).toList();
  }

  @Test
  void asyncUploadReachesTheSameEndState() throws Exception {
    // No override is set here; the calls checked below show the async path.
    Long id = create("Async8", "evRT8");
    MiningProcess mp = firstLoad(id);

    assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, mp.getSyncStatus());
    String logId = mp.getLogId();
    assertEquals(Arrays.asList(logId, 2L, 3L, 1800000.0, 1800000.0, 2, "u-carol8", null, null), stats(process(id)));
    // Takes the last job-status poll and requires createLogAsync to come before it.
    String job = server.calls().stream().filter(c -> c.startsWith("getAsyncUploadLogJobStatus ")).reduce((a, b) -> b).orElseThrow();
    assertTrue(server.calls().indexOf("createLogAsync") < server.calls().indexOf(job));
  }

  @Test
  void parquetExportReachesTheSameEndState() throws Exception {
    InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);
    // Enables the parquet export of the record query for this test only.
    toggles.setOverride(MiningDataSyncSpringConfig.RECORD_QUERY_PARQUET_EXPORT_FEATURE_TOGGLE, true);
    try {
      MiningProcess mp = firstLoad(create("Parquet8", "evRT8"));

      assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, mp.getSyncStatus());
      assertEquals(Arrays.asList(mp.getLogId(), 2L, 3L, 1800000.0, 1800000.0, 2, "u-carol8", null, null), stats(mp));
      // With parquet export the event file name from the last request acts as a folder, and its
      // objects sit under this prefix.
      String prefix = "b/tenant/uploads/" + ((ApiLogsCsvCaseAttributesEventSemanticsPostRequest1) server.lastRequest()).getEventCSVFile() + "/";
      List<String> names = FakeS3Server.objectNames().stream().filter(name -> name.startsWith(prefix))
          .map(name -> name.substring(prefix.length())).sorted().toList();
      // There are two objects: a UUID-named parquet file and the column-alias JSON, which sorts
      // after it.
      assertEquals(2, names.size());
      assertTrue(names.get(0).matches("[0-9a-f-]{36}\\.parquet"));
      assertEquals(MiningLoadJobApiHelperImpl.PARQUET_COLUMN_ALIAS_JSON, names.get(1));
    } finally {
      toggles.clearOverride(MiningDataSyncSpringConfig.RECORD_QUERY_PARQUET_EXPORT_FEATURE_TOGGLE);
    }
  }

  @Test
  void updateRenamesFiltersAndReloads() throws Exception {
    Long id = create("Edit8", "evRT8");
    String logId = firstLoad(id).getLogId();
    InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);
    // Turns on process filters for the edits below.
    toggles.setOverride("ae.process-setup.process-filters", true);
    try {
      // Enhance mode only adds: the unselected amount stays.
      update(id, "Edit8 v2", List.of("caseId"), FILTER, true);
      // Values are cut at the first space so that only the semantics are compared.
      assertEquals(Map.of("amount", "NUMERIC_ATTRIBUTE", "caseId", "CASE_ID"), fieldsOf(process(id), MiningProcessProviderType.CASE)
          .entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().split(" ")[0])));

      // Without enhance, the edit replaces the case fields, so amount is dropped.
      update(id, "Edit8 v3", List.of("caseId"), FILTER, false);
      MiningProcess mp = process(id);
      assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, mp.getSyncStatus());
      assertEquals("Edit8 v3", mp.getName());
      // Edits reload into the existing log rather than creating a new one.
      assertEquals(logId, mp.getLogId());
      assertEquals(Map.of("caseId", "CASE_ID CASE_ID Order"), fieldsOf(mp, MiningProcessProviderType.CASE));
      assertEquals(FILTER, provider(mp, MiningProcessProviderType.EVENT).getMiningProcessProviderFiltersCfg().getFiltersConfigJson());
      // The filter removed activity B, leaving only A in the log's event classes.
      assertEquals(List.of("A"), server.heldLog(logId).eventClasses);
      // Each of the two edits replaced the log, through either the synchronous or the async update
      // call.
      assertEquals(2, server.calls().stream().filter(c -> c.matches("updateLog(Async)? " + logId)).count());
    } finally {
      toggles.clearOverride("ae.process-setup.process-filters");
    }
  }

  /**
   * Runs the first load and expects SYNC_FAILED, the steward as the failing updater, and a stored
   * error whose code and params match.
   */
  private static void assertFailed(Long id, ErrorCode code, String... params) throws Exception {
    MiningProcess mp = firstLoad(id);
    assertEquals(MiningSyncStatus.SYNC_FAILED, mp.getSyncStatus());
    assertEquals("u-carol8", mp.getFailedUpdateByUserUuid());
    var error = new MiningProcessErrorSerializer().fromJson(mp.getMostRecentErrorJson());
    assertEquals(code.toString(), error.getErrorCode());
    assertEquals(List.of(params), error.getParams());
  }

  @Test
  void failedLoadsEndSyncFailedWithTheirError() throws Exception {
    // Without the start field the required START semantic is missing.
    assertFailed(create("carol8", "NoStart8", "evRT8", List.of("caseId", "activity"), List.of("caseId"), "", null),
        ErrorCode.MINING_PROCESS_MISSING_REQUIRED_SEMANTIC);
    // Without case fields the process has no CASE provider; the required case semantic is missing (d2).
    assertFailed(create("carol8", "NoCase8", "evRT8", List.of("caseId", "activity", "start"), List.of(), "", null),
        ErrorCode.MINING_PROCESS_MISSING_REQUIRED_SEMANTIC);

    // The process is created while activity exists. The type is then re-registered without
    // activity or rows, so the load finds the selected field gone and names activity as the error
    // param.
    registerEvents("evRT8r", true, true);
    Long removed = create("Removed8", "evRT8r");
    registerEvents("evRT8r", false, false);
    assertFailed(removed, ErrorCode.MINING_PROCESS_MISSING_RECORD_FIELDS, "activity");

    // A type with fields but no rows fails for lack of data, and the upload started for its events
    // is aborted.
    registerEvents("evRT8e", true, false);
    assertFailed(create("Empty8", "evRT8e"), ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA);
    assertTrue(FakeS3Server.abortedUploads().stream().anyMatch(n -> n.startsWith("b/tenant/uploads/EVENT_evRT8e_Empty8_")));

    Long rejected = create("Rejected8", "evRT8");
    // failNext targets createLogAsync, the call this load makes, and the rejection ends as a
    // communication failure.
    server.failNext("createLogAsync", ProcessMiningClientErrorCode.BAD_REQUEST);
    assertFailed(rejected, ErrorCode.PROCESS_MINING_FAILED_TO_COMMUNICATE_TO_SERVER);
  }
}
