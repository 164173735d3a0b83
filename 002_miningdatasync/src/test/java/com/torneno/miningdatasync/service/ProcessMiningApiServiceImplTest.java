/*
 * Checks the direct upload against a fake Process Mining server with both auth toggles on.
 * Creating a log from a case provider and an event provider must send a request that carries case
 * attributes and must return the log id, its URL and case statistics. Updating with only an event
 * provider resends to the same log, and renaming stores a name, a description and the time zone.
 * Two failures follow, a refusal by the server and an upload with no authorization method enabled,
 * and each must raise the upload error counter by one.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.features.InMemoryFeatureToggleClient;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.processminingclient.FakeProcessMiningServer;
import com.torneno.processminingclient.error.ProcessMiningClientErrorCode;
import com.torneno.processminingclient.request.SendEventLogRequest;
import com.torneno.processminingclient.request.SendEventLogWithCaseAttributesRequest;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import io.prometheus.client.CollectorRegistry;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// J28: the direct upload creates and updates logs on the Process Mining server and returns their details.
class ProcessMiningApiServiceImplTest {
  /**
   * Turning S2S off while AUTH stays on is enough to make an upload fail for missing authorization
   * configuration.
   */
  private static final String AUTH = "ae.iam.common-auth-for-process-mining";
  private static final String S2S = "ae.iam.common-auth-pm-s2s-jwt";
  /**
   * Prometheus counter read from the default registry before and after the two failures.
   */
  private static final String ERRORS = "appian_mining_data_sync_error_uploading_count_total";

  private final ProcessMiningApiService api = bean(ProcessMiningApiService.class);
  private final FakeProcessMiningServer server = bean(FakeProcessMiningServer.class);
  private final InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);

  /**
   * Builds a case provider for caseRT with evRT as its event type when cases is true, otherwise an
   * event provider for evRT, from the fixture's selected fields keyed by record type name.
   */
  private static MiningDataProvider provider(boolean cases) throws Exception {
    MiningDataProviderRegistry registry = bean(MiningDataProviderRegistry.class);
    Map<String, List<MiningUserSelectedField>> fields = HostFixture.selected(
        List.of("caseId", "activity", "start"), List.of("caseId", "amount"));
    return cases
        ? registry.getMiningDataProvider(HostFixture.CASE_FACTORY, "caseRT", "evRT", fields.get("caseRT"),
            fields.get("evRT"), List.of(), List.of(), null, null)
        : registry.getMiningDataProvider(HostFixture.EVENT_FACTORY, "evRT", "caseRT", fields.get("evRT"), null,
            List.of(), List.of(), null, null);
  }

  /**
   * A counter with no sample yet reads as zero, so the before and after difference also works when
   * no error has been counted yet.
   */
  private static double errors() {
    Double value = CollectorRegistry.defaultRegistry.getSampleValue(ERRORS);
    return value == null ? 0 : value;
  }

  @Test
  void directUploadCreatesAndUpdatesALog() throws Exception {
    toggles.setOverride(AUTH, true);
    toggles.setOverride(S2S, true);
    try {
      // provider(true) supplies the case data and provider(false) the events.
      ProcessMiningLogDetails created = as(ADMINISTRATOR, () -> api.createEventLog(provider(true), provider(false), "h10 direct"));
      String logId = created.getLogId();
      assertTrue(server.lastRequest() instanceof SendEventLogWithCaseAttributesRequest);
      // The URL ends with the returned log id. Two cases lasting 3,600,000 ms and 0 ms give an
      // average of 1,800,000 ms, and the median of two values is their mean, so it is the same.
      assertEquals("https://pm.example.com/logs/" + logId, created.getUrlToMiningLog());
      // c1 lasts an hour, c2 has one event
      assertEquals(List.of(2L, 1800000.0, 1800000.0),
          List.of(created.getNumOfCases(), created.getAverageCaseDuration(), created.getMedianCaseDuration()));
      // The created log must be marked as shared on the server.
      assertTrue(server.heldLog(logId).shared);

      // The update passes a null case provider; the same log id must come back and the last
      // request must be flagged as updating an existing log.
      ProcessMiningLogDetails updated = as(ADMINISTRATOR, () -> api.updateEventLog(logId, null, provider(false), "h10 direct"));
      assertEquals(logId, updated.getLogId());
      assertTrue(((SendEventLogRequest) server.lastRequest()).isUpdatingExisting());

      // step wraps the call that returns nothing so it can run as the administrator.
      as(ADMINISTRATOR, HostFixture.step(() -> api.setLogNameAndDescription(logId, "h10 renamed", "Orders")));
      FakeProcessMiningServer.HeldLog held = server.heldLog(logId);
      assertEquals(List.of("h10 renamed", "Orders", "UTC"), List.of(held.name, held.description, held.timeZone));

      // failures: the server refuses, or no authorization method is enabled for the log URL
      double before = errors();
      // failNext affects only the next createLog call; its BAD_REQUEST must surface as a failure
      // to communicate with the server.
      server.failNext("createLog", ProcessMiningClientErrorCode.BAD_REQUEST);
      AppianException refused = (AppianException) HostFixture.failure(ADMINISTRATOR,
          () -> api.createEventLog(null, provider(false), "h10 refused"));
      assertEquals(ErrorCode.PROCESS_MINING_FAILED_TO_COMMUNICATE_TO_SERVER, refused.getErrorCode());
      toggles.setOverride(S2S, false);
      AppianException noAuth = (AppianException) HostFixture.failure(ADMINISTRATOR,
          () -> api.createEventLog(null, provider(false), "h10 no auth"));
      // The cause's message must equal the service's own missing-auth constant.
      assertEquals(ProcessMiningApiServiceImpl.MISSING_AUTH_CONFIG_ERROR, noAuth.getCause().getMessage());
      assertEquals(before + 2, errors());
    } finally {
      // Clears both overrides, since the toggle client bean is shared with other tests.
      toggles.clearOverride(AUTH);
      toggles.clearOverride(S2S);
    }
  }
}
