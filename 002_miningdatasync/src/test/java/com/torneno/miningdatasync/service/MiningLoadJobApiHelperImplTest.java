/*
 * Exercises the load-job API helper against a fake process-mining server and a fake S3 store. The
 * tests build case and event data providers from the host's record types and upload them to create
 * or replace a log. They then read back what the fake server recorded: its ordered call names, the
 * last request body and the held log's state. The async-uploads toggle is a shared in-memory
 * override, so it is cleared after each test. The first upload leaves it as configured; later
 * steps turn it off. Failures are injected with failNext and checked by the error code of the
 * AppianException the helper throws.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.CASE_FACTORY;
import static com.torneno.miningdatasync.HostFixture.EVENT_FACTORY;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.processminingclient.error.ProcessMiningClientErrorCode.BAD_REQUEST;
import static com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response.StatusEnum.DOWN;
import static com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response.StatusEnum.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.http.IdleConnectionReaper;
import com.torneno.features.InMemoryFeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.processminingclient.FakeProcessMiningServer;
import com.torneno.processminingclient.generated.model.ApiLogsCsvCaseAttributesEventSemanticsPostRequest1;
import com.torneno.processminingclient.generated.model.ApiV4LogsLogIdAsyncReplaceLogPostRequest;
import com.torneno.processminingclient.generated.model.LogStatisticsV3;
import com.torneno.processminingclient.s3.FakeS3Server;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import io.prometheus.client.CollectorRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

// J6-J8: upload the data, register the log and manage it through the miningLoadJobApiHelper bean.
class MiningLoadJobApiHelperImplTest {

  /**
   * Key of the toggle that routes uploads through the async job path, used both to set the
   * override and to clear it.
   */
  private static final String ASYNC = MiningDataSyncServiceSpringConfig.FT_ASYNC_MINING_LOG_UPLOADS;

  private final MiningLoadJobApiHelper helper = bean(MiningLoadJobApiHelper.class);
  private final FakeProcessMiningServer server = bean(FakeProcessMiningServer.class);
  private final InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);

  /**
   * Runs after each test so that an override set to false does not leak into other tests sharing
   * the same toggle client.
   */
  @AfterEach
  void restoreToggle() {
    toggles.clearOverride(ASYNC);
  }

  /**
   * Resolves a provider from the registry for the factory and record type, with the other record
   * type as companion. The selected fields are validated here, so a bad selection fails before any
   * upload.
   */
  private static MiningDataProvider provider(String factory, String recordType, String companion, String... fields)
      throws Exception {
    MiningDataProvider provider = bean(MiningDataProviderRegistry.class).getMiningDataProvider(factory, recordType,
        companion, Stream.of(fields).map(MiningUserSelectedField::miningUserSelectedField).toList(), null,
        List.of(), List.of(), null, null);
    provider.validateSelectedFields();
    return provider;
  }

  /** Uploads the fixture's cases and events as a new log (logId null) or into the log. */
  private UploadApiResult upload(String logId, String logName) throws Exception {
    // The helper writes its metrics into this map; the tests only pass it through.
    Map<ProcessInsightsLoggerHeaders, Object> metrics = new HashMap<>();
    MiningDataProvider cases = provider(CASE_FACTORY, "caseRT", "evRT", "caseId", "amount");
    MiningDataProvider events = provider(EVENT_FACTORY, "evRT", "caseRT", "caseId", "activity", "start");
    // A null logId creates a new log. Any other value replaces the data of that log under the same
    // id.
    return logId == null ? helper.createEventLog(cases, events, logName, "p-uuid", metrics)
        : helper.updateEventLog(logId, cases, events, logName, "p-uuid", metrics);
  }

  /**
   * Reads a counter sample from the default Prometheus registry by its exception_type label. A
   * series never incremented returns null and counts as 0, so a before-and-after difference also
   * works on the first failure.
   */
  private static double count(String name, String exceptionType) {
    Double value = CollectorRegistry.defaultRegistry.getSampleValue(name, new String[] {"exception_type"},
        new String[] {exceptionType});
    return value == null ? 0 : value;
  }

  /**
   * Requires the call to throw an AppianException and returns its code, so the assertions compare
   * error codes only.
   */
  private static ErrorCode codeOf(Executable call) {
    return assertThrows(AppianException.class, call).getErrorCode();
  }

  @Test
  void uploadsTheDataAndRegistersTheLog() throws Exception {
    // With the toggle as configured, this upload returns an async job id starting with job-
    // instead of a log id. The last server call is createLogAsync.
    UploadApiResult async = upload(null, "h8b Orders async");
    assertTrue(async.isAsync() && async.asyncJobId().startsWith("job-"));
    assertEquals("createLogAsync", server.calls().get(server.calls().size() - 1));

    toggles.setOverride(ASYNC, false);
    // Snapshot of the AWS SDK's idle-connection registry, compared again after the synchronous
    // upload.
    int s3Clients = IdleConnectionReaper.getRegisteredConnectionManagers().size();
    String logId = upload(null, "h8b Orders").eventLogId();
    assertEquals(s3Clients, IdleConnectionReaper.getRegisteredConnectionManagers().size(), "each upload's S3 client is shut down");
    var request = (ApiLogsCsvCaseAttributesEventSemanticsPostRequest1) server.lastRequest();
    assertEquals("h8b Orders", request.getLogName());
    // Object names are made of EVENT_ or CASE_, the record type, the log name and a 36-character
    // UUID. The event name also appears under the uploads prefix in the S3 store.
    assertTrue(request.getEventCSVFile().matches("EVENT_evRT_h8b Orders_[0-9a-f-]{36}"));
    assertTrue(request.getCaseAttributeFile().matches("CASE_caseRT_h8b Orders_[0-9a-f-]{36}"));
    assertTrue(FakeS3Server.objectNames().contains("b/tenant/uploads/" + request.getEventCSVFile()));
    // The semantics follow the selected event fields in order: caseId, activity, start.
    assertEquals(List.of("CASE_ID", "ACTION", "START"),
        request.getEventSemantics().stream().map(s -> s.getSemantic().name()).toList());
    LogStatisticsV3 statistics = server.heldLog(logId).statistics;
    // The host's data gives 2 traces and 3 events.
    assertEquals(List.of(2L, 3L), List.of(statistics.getNumTraces(), statistics.getNumEvents()));

    // The case attributes are optional
    MiningDataProvider events = provider(EVENT_FACTORY, "evRT", "caseRT", "caseId", "activity", "start");
    // With null for the case provider a log is still created, and the request carries no case
    // attribute file.
    String eventsOnly = helper.createEventLog(null, events, "h8b events only", "p-uuid", new HashMap<>()).eventLogId();
    assertNull(((ApiLogsCsvCaseAttributesEventSemanticsPostRequest1) server.lastRequest()).getCaseAttributeFile());
    assertEquals(2L, server.heldLog(eventsOnly).statistics.getNumTraces());

    // Uploading into an existing log keeps its id. It ends with an updateLog call carrying a v4
    // async replace request.
    assertEquals(logId, upload(logId, "h8b Orders").eventLogId());
    assertEquals("updateLog " + logId, server.calls().get(server.calls().size() - 1));
    assertInstanceOf(ApiV4LogsLogIdAsyncReplaceLogPostRequest.class, server.lastRequest());

    // The counter value is taken before the injected failure, since earlier tests may already have
    // raised it.
    double badRequests = count("appian_mining_data_sync_http_exception_count_total", "bad_request");
    server.failNext("createLog", BAD_REQUEST);
    // A BAD_REQUEST from createLog surfaces as a communication failure and raises the bad_request
    // counter by exactly one.
    assertEquals(ErrorCode.PROCESS_MINING_FAILED_TO_COMMUNICATE_TO_SERVER,
        codeOf(() -> upload(null, "h8b refused")));
    assertEquals(badRequests + 1, count("appian_mining_data_sync_http_exception_count_total", "bad_request"));
  }

  @Test
  void readsWarmsRenamesAndDeletesTheLog() throws Exception {
    // Synchronous uploads return the log id at once, which the rest of the test needs.
    toggles.setOverride(ASYNC, false);
    String logId = upload(null, "h8b lifecycle").eventLogId();
    FakeProcessMiningServer.HeldLog held = server.heldLog(logId);
    // The warm-up status is scripted as DOWN and then UP, and reading the details is expected to
    // start a warm-up.
    server.scriptThorStatus(logId, DOWN, UP);
    ProcessMiningLogDetails details = helper.getDetailsFromEventLog(logId);
    assertEquals(List.of(logId, "https://pm.example.com/logs/" + logId, 2L, 3L, held.statistics.getAvgTraceDuration()),
        List.of(details.getLogId(), details.getUrlToMiningLog(), details.getNumOfCases(), details.getNumOfEvents(),
            details.getAverageCaseDuration()));
    assertTrue(server.calls().contains("startThorWarmupAndSetOptionalInactivityTimeout " + logId));
    int calls = server.calls().size();
    // A null log id gives empty details without any server call, as the unchanged call count
    // shows.
    assertNull(helper.getDetailsFromEventLog(null).getNumOfCases());
    assertEquals(calls, server.calls().size());

    helper.setLogNameAndDescription(logId, "New", "Desc");
    // Renaming also leaves the log's time zone set to UTC.
    assertEquals(List.of("New", "Desc", "UTC"), List.of(held.name, held.description, held.timeZone));
    // A failing patch maps to the update-properties error code.
    server.failNext("patchLogData", BAD_REQUEST);
    assertEquals(ErrorCode.MINING_PROCESS_FAILED_TO_UPDATE_PROCESS_PROPERTIES,
        codeOf(() -> helper.setLogNameAndDescription(logId, "Newer", "Desc")));

    helper.startThorWarmupAndSetOptionalInactivityTimeout(logId, 30);
    assertEquals(30, held.inactivityTimeoutMinutes);
    // An unknown log id makes the timeout update fail with its own error code.
    assertEquals(ErrorCode.MINING_PROCESS_FAILED_TO_UPDATE_INACTIVITY_TIMEOUT,
        codeOf(() -> helper.startThorWarmupAndSetOptionalInactivityTimeout("h8b-no-such-log", 30)));

    server.failNext("deleteLog", BAD_REQUEST);
    assertEquals(ErrorCode.MINING_PROCESS_FAILED_TO_DELETE_PROCESS, codeOf(() -> helper.deleteLog(logId)));
    // After the injected failure the log is still held, so this second delete removes it.
    helper.deleteLog(logId);
    assertNull(server.heldLog(logId));
    helper.deleteLog(logId); // already gone: RESOURCE_NOT_FOUND is ignored
  }
}
