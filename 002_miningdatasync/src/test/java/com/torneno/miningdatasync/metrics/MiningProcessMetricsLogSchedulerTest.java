/*
 * Runs the metrics scheduler once before and once after storing three processes, each time
 * capturing its single log row. Each row is mapped column by column onto the layout's header
 * names. Other tests store processes in the same host, so the assertions compare the difference
 * between the two rows rather than absolute counts. The three processes differ only in schedule
 * and event filter JSON, and those differences set the expected deltas.
 */
package com.torneno.miningdatasync.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.security.user.HostUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// J15: the periodic usage-metrics row, computed from the stored processes.
class MiningProcessMetricsLogSchedulerTest {

  /** One run of the scheduler: its row keyed by the layout's column names. */
  private static Map<String, String> row() throws Exception {
    MiningProcessMetrics.Layout layout = new MiningProcessMetrics.Layout();
    List<String> rows = HostFixture.logRows(MiningProcessMetricsLogScheduler.PHQ_PROCESS_METRICS_LOG.getName(), layout,
        () -> {
          HostFixture.bean(MiningProcessMetricsLogScheduler.class).runOnce();
          return null;
        });
    assertEquals(1, rows.size(), "one row per run");
    String[] names = layout.getHeader().trim().split(",");
    // The -1 limit keeps trailing empty values, so a row ending in empty columns still has one
    // value per header name.
    String[] values = rows.get(0).split(",", -1);
    // Header and row are both checked against the fixed column count, so a mismatch fails here
    // rather than pairing values with the wrong names.
    assertEquals(85, names.length);
    assertEquals(85, values.length);
    Map<String, String> row = new HashMap<>();
    for (int i = 0; i < names.length; i++) {
      row.put(names[i], values[i]);
    }
    return row;
  }

  /**
   * All three processes select three event fields and two case fields, which puts each one in the
   * 1-to-5 attribute buckets; the nanoTime suffix keeps their names distinct.
   */
  private static void create(String name, String eventFilters, MiningSyncSchedule schedule) {
    HostFixture.as(HostUsers.ADMINISTRATOR, () -> HostFixture.bean(MiningLoadJobService.class).createMiningProcess(
        name + "-" + System.nanoTime(), "", HostFixture.EVENT_FACTORY, "evRT", HostFixture.CASE_FACTORY, "caseRT",
        HostFixture.selected(List.of("caseId", "activity", "start"), List.of("caseId", "amount")),
        "", eventFilters, new ArrayList<>(), ImmutableDictionary.empty(), schedule, ImmutableDictionary.empty()));
  }

  @Test
  void rowCountsTheStoredProcesses() throws Exception {
    Map<String, String> before = row();
    // Taken before the processes are created, so the later row's timestamp can be checked as no
    // older than this test.
    long start = System.currentTimeMillis();
    // Only this process has a schedule (active and daily), which gives the single scheduled and
    // daily delta.
    create("metricsDaily", "{\"filterMode\":\"AND\",\"dataFilters\":[]}", new MiningSyncSchedule(true,
        MiningScheduleFrequencyType.DAILY, null, "{\"hour\":10,\"minute\":0,\"meridiem\":\"AM\",\"timeZone\":\"UTC\"}"));
    create("metricsNoKey", "{\"filterMode\":\"AND\"}", null);
    create("metricsOneFilter", "{\"filterMode\":\"AND\",\"dataFilters\":[{\"fieldQueryInfo\":\"activity\","
        + "\"operator\":\"=\",\"value\":\"A\",\"secondaryValue\":\"\"}]}", null);
    Map<String, String> after = row();

    assertTrue(Long.parseLong(after.get("Timestamp")) >= start);
    Map<String, Long> added = Map.ofEntries(
        Map.entry("Number of processes", 3L),
        Map.entry("Number of processes with scheduled updates", 1L),
        Map.entry("Number of processes without scheduled updates", 2L),
        Map.entry("Number of processes with daily updates", 1L),
        Map.entry("Number of processes with weekly updates", 0L),
        Map.entry("Number of processes without automation type", 3L),
        Map.entry("Number of processes without event user", 3L),
        Map.entry("Number of processes with only start", 3L),
        Map.entry("Number of processes using record events", 3L),
        Map.entry("Number of processes with 1 to 5 case attributes", 3L),
        Map.entry("Number of processes with 1 to 5 event attributes", 3L),
        Map.entry("Number of processes with 0 case filters", 3L),
        // an empty dataFilters list and a missing dataFilters key both mean no filter
        Map.entry("Number of processes with 0 event filters", 2L),
        Map.entry("Number of processes with 1-5 event filters", 1L));
    // Each delta is the after value minus the before value for that column; the column name serves
    // as the failure message.
    added.forEach((column, diff) ->
        assertEquals(diff, Long.parseLong(after.get(column)) - Long.parseLong(before.get(column)), column));
  }
}
