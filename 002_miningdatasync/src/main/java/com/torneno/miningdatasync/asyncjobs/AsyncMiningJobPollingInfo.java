/*
 * An immutable record describing one asynchronous mining job: job id, process id, whether it
 * updates an existing process, audit user, a serialized custom-field request, and a metrics map.
 * The poller writes into that map and logs it. The nested Builder fills these fields with chained
 * calls.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;

import java.util.Map;

public record AsyncMiningJobPollingInfo(
    String asyncMiningJobId,
    long miningProcessId,
    boolean isForUpdate,
    String userUuidForAudit,
    String customFieldRequestSerialized,
    Map<ProcessInsightsLoggerHeaders, Object> metricsMap
) {

  /**
   * Unset fields stay at 0, false or null, and build() passes them through without any checks.
   */
  public static class Builder {
    private String asyncMiningJobId;
    private long miningProcessId;
    private boolean isForUpdate;
    private String userUuidForAudit;
    private String customFieldRequestSerialized;
    private Map<ProcessInsightsLoggerHeaders, Object> metricsMap;

    public Builder withAsyncMiningJobId(final String asyncMiningJobId) {
      this.asyncMiningJobId = asyncMiningJobId;
      return this;
    }

    public Builder withMiningProcessId(final long miningProcessId) {
      this.miningProcessId = miningProcessId;
      return this;
    }

    public Builder withIsForUpdate(final boolean isForUpdate) {
      this.isForUpdate = isForUpdate;
      return this;
    }

    public Builder withUserUuidForAudit(String userUuidForAudit) {
      this.userUuidForAudit = userUuidForAudit;
      return this;
    }

    public Builder withCustomFieldRequestSerialized(final String customFieldRequestSerialized) {
      this.customFieldRequestSerialized = customFieldRequestSerialized;
      return this;
    }

    /**
     * Stores the given map as-is. The poller later puts entries into this same map object.
     */
    public Builder withDataMetricMap(final Map<ProcessInsightsLoggerHeaders, Object> metricMap) {
      this.metricsMap = metricMap;
      return this;
    }

    public AsyncMiningJobPollingInfo build() {
      return new AsyncMiningJobPollingInfo(
          asyncMiningJobId,
          miningProcessId,
          isForUpdate,
          userUuidForAudit,
          customFieldRequestSerialized,
          metricsMap
      );
    }
  }

}
