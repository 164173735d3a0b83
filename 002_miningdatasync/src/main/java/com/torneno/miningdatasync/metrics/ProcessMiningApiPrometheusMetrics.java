/*
 * Counts sync lifecycle events and failures as Prometheus counters under the namespace "appian"
 * and the subsystem "mining_data_sync". Every counter is a static field built and registered with
 * the default registry during class initialization. As a result, the instance methods, which only
 * increment, share the same totals across all instances. Only the HTTP exception counter carries a
 * label, and each HTTP method fixes its value.
 */
package com.torneno.miningdatasync.metrics;

import com.torneno.monitoring.prometheus.common.OldMetricsHandlerUtil;

import io.prometheus.client.Counter;

public class ProcessMiningApiPrometheusMetrics {

  private static final String APPIAN_NAMESPACE = "appian";
  private static final String MINING_DATA_SYNC_SUBSYSTEM = "mining_data_sync";

  // HTTP exception labels
  private static final String HTTP_INVALID_CREDENTIALS_LABEL = "invalid_credentials";
  private static final String HTTP_BAD_REQUEST_LABEL = "bad_request";
  private static final String HTTP_GATEWAY_TIMEOUT_LABEL = "gateway_timeout";
  private static final String HTTP_RESOURCE_NOT_FOUND_LABEL = "resource_not_found";
  private static final String HTTP_SEMANTIC_RESPONSE_ERROR_LABEL = "semantic_response_error";
  private static final String LABEL_HTTP_EXCEPTION_TYPE = "exception_type";

  /**
   * Declares one label dimension, so each `labels(...)` call on the HTTP counter must pass exactly
   * one value.
   */
  private static final String[] HTTP_EXCEPTION_LABELS = {LABEL_HTTP_EXCEPTION_TYPE};

  /**
   * Builds the full metric name from namespace, subsystem and name, such as
   * appian_mining_data_sync_start_upload_count. The help text is extended with the suffix that
   * `OldMetricsHandlerUtil` computes for that same name. Because `register()` adds to the default
   * registry, reusing a metric name would make registration fail.
   */
  private static Counter buildCounter(String metricName, String helpText, String... labelNames) {
    return Counter.build()
        .namespace(APPIAN_NAMESPACE)
        .subsystem(MINING_DATA_SYNC_SUBSYSTEM)
        .name(metricName)
        .labelNames(labelNames)
        .help(helpText + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, MINING_DATA_SYNC_SUBSYSTEM, metricName))
        .register();
  }

  private static final Counter startUploadMetric = buildCounter("start_upload_count", "Count of how many sync requests that started.");

  private static final Counter endUploadMetric = buildCounter("end_upload_count", "Count of how many sync requests that ended.");

  private static final Counter errorUploadingMetric = buildCounter("error_uploading_count", "Count of how many sync requests had errors.");

  private static final Counter failedToCommunicateWithServerMetric = buildCounter("failed_communicate_server_count", "Count of how many failures occurred when trying to communicate with mining.");

  private static final Counter amazonServiceExceptionMetric = buildCounter("amazon_service_exception_count", "Count of how many Amazon service exceptions occurred.");

  /**
   * Counts ADS code circuit breaker or query timeout exceptions. It is the counterpart of the next
   * counter, so each ADS exception should increment exactly one of the two.
   */
  private static final Counter adsExceptionCodeQueryTimeoutMetric = buildCounter("ads_code_query_circuit_breaker_exception_count", "Count of how many code circuit breaker (in < 25.1 version) or query timeout exceptions occurred.");

  private static final Counter adsExceptionNonCodeQueryTimeoutMetric = buildCounter("ads_non_code_query_circuit_breaker_exception_count", "Count of how many times an ADS exception occurred that was not a code circuit breaker (in < 25.1 version) or query timeout exception.");

  /**
   * Separates HTTP failures by the `exception_type` label rather than using one counter per type.
   */
  private static final Counter httpExceptionMetric = buildCounter("http_exception_count", "Count of how many http exceptions occurred.", HTTP_EXCEPTION_LABELS);

  public void incStartUploadCount() {
    startUploadMetric.inc();
  }

  public void incEndUploadCount() {
    endUploadMetric.inc();
  }

  public void incErrorWhileUploadingCount() {
    errorUploadingMetric.inc();
  }

  public void incFailedToCommunicateWithServerCount() {
    failedToCommunicateWithServerMetric.inc();
  }

  public void incAmazonServiceExceptionCount() {
    amazonServiceExceptionMetric.inc();
  }

  public void incCodeQueryTimeoutExceptionCount() {
    adsExceptionCodeQueryTimeoutMetric.inc();
  }

  public void incNonCodeQueryTimeoutExceptionCount() {
    adsExceptionNonCodeQueryTimeoutMetric.inc();
  }

  /**
   * A labeled child series is created on first use, so a given exception type's series appears
   * only after its first increment.
   */
  public void incInvalidCredentialsExceptionCount() {
    httpExceptionMetric.labels(HTTP_INVALID_CREDENTIALS_LABEL).inc();
  }

  public void incBadRequestExceptionCount() {
    httpExceptionMetric.labels(HTTP_BAD_REQUEST_LABEL).inc();
  }

  public void incGatewayTimeoutExceptionCount() {
    httpExceptionMetric.labels(HTTP_GATEWAY_TIMEOUT_LABEL).inc();
  }

  public void incResourceNotFoundExceptionCount() {
    httpExceptionMetric.labels(HTTP_RESOURCE_NOT_FOUND_LABEL).inc();
  }

  public void incSemanticResponseExceptionCount() {
    httpExceptionMetric.labels(HTTP_SEMANTIC_RESPONSE_ERROR_LABEL).inc();
  }
}
