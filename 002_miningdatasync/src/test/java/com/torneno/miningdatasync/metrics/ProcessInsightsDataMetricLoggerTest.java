/*
 * Syncs a new process with asynchronous log uploads turned on, then off, and captures the
 * process-insights rows written during each sync. It also reads the default Prometheus registry
 * before and after. The row for the process is picked by its id in the second column, and its
 * sixteenth column must equal the synced process's log id. Upload start and end counters must each
 * rise by exactly one.
 */
package com.torneno.miningdatasync.metrics;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.features.InMemoryFeatureToggleClient;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.asyncjobs.AsyncMiningJobTopic;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.service.MiningDataSyncServiceSpringConfig;
import com.torneno.miningdatasync.service.MiningLoadJobService;

import io.prometheus.client.CollectorRegistry;

import java.util.List;

import org.junit.jupiter.api.Test;

// J25: the process-insights row of a sync and the Prometheus counters of the upload and the async job consumer.
class ProcessInsightsDataMetricLoggerTest {

  /**
   * A sample that does not exist yet reads as 0, so an untouched counter still gives a baseline.
   * With a topic given, the sample is looked up under the "topic" label.
   */
  private static double sample(String name, String... topic) {
    Double value = topic.length == 0 ? CollectorRegistry.defaultRegistry.getSampleValue(name)
        : CollectorRegistry.defaultRegistry.getSampleValue(name, new String[] {"topic"}, topic);
    return value == null ? 0 : value;
  }

  /** Syncs a new process (async uploads on or off); returns its only process-insights row, which names its log. */
  private static String[] sync(boolean async) throws Exception {
    InMemoryFeatureToggleClient toggles = bean(InMemoryFeatureToggleClient.class);
    // The override is cleared in the finally block, so the toggle does not stay set for later
    // tests.
    toggles.setOverride(MiningDataSyncServiceSpringConfig.FT_ASYNC_MINING_LOG_UPLOADS, async);
    try {
      Long id = HostFixture.createProcess(ADMINISTRATOR, "h10 insights " + async + " " + System.nanoTime());
      // A one-element array lets the lambda hand the synced process out, since locals captured by
      // a lambda must be effectively final.
      MiningProcess[] synced = new MiningProcess[1];
      List<String[]> rows = HostFixture.logRows("com.appian.data-metric.process-insights",
          new ProcessInsightsDataMetricLogger.Layout(), () -> {
            as(ADMINISTRATOR, HostFixture.step(() -> bean(MiningLoadJobService.class).startMiningLoadJob(id)));
            return synced[0] = HostFixture.awaitSync(id);
          }).stream().map(row -> row.split(",", -1)).filter(row -> row[1].equals(id.toString())).toList();
      assertEquals(MiningSyncStatus.SYNC_SUCCESSFUL, synced[0].getSyncStatus());
      assertEquals(1, rows.size());
      assertEquals(synced[0].getLogId(), rows.get(0)[15]);
      return rows.get(0);
    } finally {
      toggles.clearOverride(MiningDataSyncServiceSpringConfig.FT_ASYNC_MINING_LOG_UPLOADS);
    }
  }

  @Test
  void syncWritesOneRowAndCountsTheUploadAndTheJob() throws Exception {
    String topic = AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME;
    double starts = sample("appian_mining_data_sync_start_upload_count_total");
    double ends = sample("appian_mining_data_sync_end_upload_count_total");
    double jobs = sample("appian_async_mining_job_latency_seconds_count", topic);

    String[] row = sync(true);
    assertEquals(16, row.length);
    assertTrue(row[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), row[0]);
    // 2 case and 3 event fields, no custom fields, 2 distinct activities; the export went through
    assertEquals(List.of("2", "3", "0", "0", "2", "false"), List.of(row[2], row[3], row[4], row[5], row[8], row[13]));
    // In async mode the row carries the consumer's job id, which starts with "job-".
    assertTrue(row[14].startsWith("job-"), row[14]);
    assertEquals(starts + 1, sample("appian_mining_data_sync_start_upload_count_total"));
    assertEquals(ends + 1, sample("appian_mining_data_sync_end_upload_count_total"));
    // The job latency count is checked only as a lower bound, unlike the two upload counters.
    assertTrue(sample("appian_async_mining_job_latency_seconds_count", topic) >= jobs + 1);

    // a synchronous upload writes its row at once, without a job id
    assertEquals("", sync(false)[14]);
  }
}
