/*
 * Writes process-insights metrics as one row per call to a log4j logger whose Layout is CSV-based.
 * The caller passes a map keyed by header enum and `log` turns it into a fixed-order list: a
 * timestamp first, then one value per header, with a default wherever a key is missing or null.
 * `Layout` takes its column names from `HEADERS`, which follow the enum's declaration order. The
 * value order in `log` is written out by hand, so adding or reordering a header means editing both
 * places.
 */
package com.torneno.miningdatasync.metrics;

import com.torneno.common.logging.CsvLayout;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ProcessInsightsDataMetricLogger {

  private final static String LOG_NAME = "com.appian.data-metric.process-insights";
  private final static Logger PI_LOGGER = Logger.getLogger(LOG_NAME);
  private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  /**
   * For the {@code com.appian.data-metric.process-insights} logger
   * Appends the process insights log entry using the correct layout + header
   */
  @SuppressWarnings("unused")
  public static class Layout extends CsvLayout {
    /**
     * Passes the enum-derived labels to CsvLayout as column names. This works because referencing
     * the outer `HEADERS` field first initializes the outer class.
     */
    public Layout() {
      setColumnNamesList(HEADERS);
    }
  }

  /**
   * Holds the header labels in the enum's declaration order.
   */
  private static final List<String> HEADERS = Arrays
      .stream(ProcessInsightsLoggerHeaders.values())
      .map(ProcessInsightsLoggerHeaders::getLabel).collect(Collectors.toList());

  /**
   * Text columns default to "" and count and duration columns default to 0. Because `List.of`
   * rejects null elements, these defaults are what keep a missing or null entry from throwing. The
   * map itself must not be null.
   */
  public void log(Map<ProcessInsightsLoggerHeaders, Object> mapOfProcessInsightsMetricHeaderKeysToValues) {
    PI_LOGGER.info(List.of(
        getFormattedTime(),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.PROCESS_ID, ""),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_CASE_ATTRIBUTES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_EVENT_ATTRIBUTES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_CASE_CUSTOM_ATTRIBUTES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_EVENT_CUSTOM_ATTRIBUTES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_CASE_DESCRIPTIVE_ATTRIBUTES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_EVENT_DESCRIPTIVE_ATTRIBUTES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.NUM_ACTIVITIES, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.DURATION_OF_UNIQUENESS_VALIDATION_CATEGORICAL_CASE, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.DURATION_OF_UNIQUENESS_VALIDATION_CATEGORICAL_EVENT, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.DURATION_OF_ADS_EXPORT_CASE, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.DURATION_OF_ADS_EXPORT_EVENT, 0),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.EXPORT_FAILED, ""),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.ASYNC_JOB_ID, ""),
        getValueOrDefault(mapOfProcessInsightsMetricHeaderKeysToValues, ProcessInsightsLoggerHeaders.LOG_ID, "")
        ));
  }

  /**
   * Uses the JVM's local clock with second precision and no zone, so rows from different hosts can
   * only be compared if their clocks and zones agree.
   */
  private static String getFormattedTime() {
    return DATE_FORMATTER.format(LocalDateTime.now());
  }

  private Object getValueOrDefault(
      Map<ProcessInsightsLoggerHeaders, Object> mapOfProcessInsightsMetricHeaderKeysToValues,
      ProcessInsightsLoggerHeaders header, Object defaultValue) {
    // `getOrDefault` covers only an absent key, because a key that maps to null still returns
    // null. The `Optional` wrapper catches that case: for example, {PROCESS_ID: null} yields ""
    // instead of null.
    return Optional.ofNullable(mapOfProcessInsightsMetricHeaderKeysToValues.getOrDefault(header, defaultValue)).orElse(defaultValue);
  }
}
