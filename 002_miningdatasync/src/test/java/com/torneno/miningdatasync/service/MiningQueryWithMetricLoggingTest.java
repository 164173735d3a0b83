package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.DURATION_OF_ADS_EXPORT_CASE;
import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.DURATION_OF_ADS_EXPORT_EVENT;
import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.EXPORT_FAILED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.data.client.AdsException;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningDataProvider.ProviderType;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;

import io.prometheus.client.CollectorRegistry;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

// J25: a mining data query records its export duration and failure, and counts ADS timeouts.
class MiningQueryWithMetricLoggingTest {
  private static final String TIMEOUTS = "appian_mining_data_sync_ads_code_query_circuit_breaker_exception_count_total";
  private static final String OTHER_ADS = "appian_mining_data_sync_ads_non_code_query_circuit_breaker_exception_count_total";

  private final MiningQueryWithMetricLogging query = HostFixture.bean(MiningQueryWithMetricLogging.class);
  private final Map<ProcessInsightsLoggerHeaders, Object> metrics = new HashMap<>();

  /**
   * The default registry keeps counting across tests, so callers take differences. A sample that
   * is not there yet (null) counts as 0.
   */
  private static double[] counters() {
    Double timeouts = CollectorRegistry.defaultRegistry.getSampleValue(TIMEOUTS);
    Double other = CollectorRegistry.defaultRegistry.getSampleValue(OTHER_ADS);
    return new double[] {timeouts == null ? 0 : timeouts, other == null ? 0 : other};
  }

  /** Runs a query that throws the given exception; returns how much each counter grew. */
  private double[] fail(RuntimeException failure) {
    double[] before = counters();
    // Cleared so that the check below sees only this query's entries.
    metrics.clear();
    // assertSame proves the failure is rethrown as is, not wrapped.
    assertSame(failure, assertThrows(RuntimeException.class,
        () -> query.performQuery("p1", ProviderType.EVENT, () -> {
          throw failure;
        }, metrics)));
    // A failed query records only the failure flag, with no duration.
    assertEquals(Map.of(EXPORT_FAILED, true), metrics);
    double[] after = counters();
    return new double[] {after[0] - before[0], after[1] - before[1]};
  }

  @Test
  void queryRecordsItsDurationOrFailure() {
    assertEquals(42, query.performQuery("p1", ProviderType.CASE, () -> 42, metrics));
    assertEquals(false, metrics.get(EXPORT_FAILED));
    assertTrue((Long) metrics.get(DURATION_OF_ADS_EXPORT_CASE) >= 0);
    assertEquals("x", query.performQuery("p1", ProviderType.EVENT, () -> "x", metrics));
    assertTrue(metrics.containsKey(DURATION_OF_ADS_EXPORT_EVENT));

    // the query timeout code anywhere in the causes, or the socket-timeout code with a socket timeout
    assertEquals(1, fail(new RuntimeException(new AdsException("APNX-3-0000-019")))[0]);
    // The socket-timeout code counts as a timeout only when a SocketTimeoutException is its cause.
    assertEquals(1, fail(new AdsException("APNX-3-0300-000", new SocketTimeoutException()))[0]);
    // other ADS failures (here the socket-timeout code without one) go to the other counter,
    // failures without an ADS exception to none
    assertEquals(1, fail(new AdsException("APNX-3-0300-000"))[1]);
    // With no ADS exception among the causes, neither counter moves.
    double[] none = fail(new IllegalStateException("no ADS"));
    assertEquals(0, none[0] + none[1]);
  }
}
