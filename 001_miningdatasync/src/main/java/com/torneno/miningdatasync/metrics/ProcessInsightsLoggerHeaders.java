/*
 * Fixed set of metric names for process mining analytics, each constant paired with a
 * human-readable label that getLabel returns. The metric maps passed to event log creation and
 * update use these constants as keys, so every value recorded there has a display name here.
 */
package com.torneno.miningdatasync.metrics;

public enum ProcessInsightsLoggerHeaders {
    TIMESTAMP("Timestamp"),
    PROCESS_ID("Process ID"),
    NUM_CASE_ATTRIBUTES("Number of Case Attributes"),
    NUM_EVENT_ATTRIBUTES("Number of Event Attributes"),
    NUM_CASE_CUSTOM_ATTRIBUTES("Number of Case Custom Attributes"),
    NUM_EVENT_CUSTOM_ATTRIBUTES("Number of Event Custom Attributes"),
    NUM_CASE_DESCRIPTIVE_ATTRIBUTES("Number of Case Descriptive Attributes"),
    NUM_EVENT_DESCRIPTIVE_ATTRIBUTES("Number of Event Descriptive Attributes"),
    NUM_ACTIVITIES("Number of distinct activities"),

    /**
     * The duration labels state milliseconds, so values stored under these keys are expected in
     * ms.
     */
    DURATION_OF_UNIQUENESS_VALIDATION_CATEGORICAL_CASE("Time taken to perform uniqueness validation for Case Categorical Attributes in ms"),
    DURATION_OF_UNIQUENESS_VALIDATION_CATEGORICAL_EVENT("Time taken to perform uniqueness validation for Event Categorical Attributes in ms"),

    DURATION_OF_ADS_EXPORT_CASE("Time taken to export Case data in ms"),
    DURATION_OF_ADS_EXPORT_EVENT("Time taken to export Event data in ms"),
    EXPORT_FAILED("Export failed?"),
    ASYNC_JOB_ID("Async Job ID in mining"),
    LOG_ID("Log ID in mining");

    private final String label;

    ProcessInsightsLoggerHeaders(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
