/*
 * Wraps a query supplier so that each call logs a start and an end message. The time the supplier
 * took is written into the caller's metrics map under a key for the case or event provider, and
 * success or failure is flagged in the same map. On failure, ADS timeouts and other ADS errors are
 * counted separately in the Prometheus metrics, and then the original exception is rethrown.
 */
package com.torneno.miningdatasync.service;

import com.appian.data.client.AdsException;
import com.torneno.miningdatasync.data.MiningDataProvider.ProviderType;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.miningdatasync.metrics.ProcessMiningApiPrometheusMetrics;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningQueryWithMetricLogging {

    private static final Logger LOGGER = LoggerFactory.getLogger(MiningQueryWithMetricLogging.class);

    private final ProcessMiningApiPrometheusMetrics metricsCollector;

    /**
     * The key is used only in log messages, where it prints as the provider type, then "::", then
     * the uuid.
     */
    private record MiningProcessQueryKey(String miningProcessUuid, ProviderType providerType) {

        @Override
        public String toString() {
            return providerType + "::" + miningProcessUuid;
        }
    }

    public MiningQueryWithMetricLogging(ProcessMiningApiPrometheusMetrics metricsCollector) {
        this.metricsCollector = metricsCollector;
    }

    public <T> T performQuery(String miningProcessUuid,
                              ProviderType providerType,
                              Supplier<T> querySupplier,
                              Map<ProcessInsightsLoggerHeaders, Object> metricsMap) {
        MiningProcessQueryKey miningProcessQueryKey = new MiningProcessQueryKey(miningProcessUuid, providerType);

        try {
            logQueryBegin(miningProcessQueryKey);
            long startQueryTime = System.currentTimeMillis();
            T queryResult = querySupplier.get();
            // Wall-clock milliseconds around the supplier alone. A start at 1000 and an end at
            // 1450 record 450.
            long adsExportTime = System.currentTimeMillis() - startQueryTime;
            logQueryEnd(miningProcessQueryKey);
            // Other provider types get no duration entry but are still marked EXPORT_FAILED false.
            if (providerType.equals(ProviderType.CASE)) {
                metricsMap.put(ProcessInsightsLoggerHeaders.DURATION_OF_ADS_EXPORT_CASE, adsExportTime);
            } else if (providerType.equals(ProviderType.EVENT)) {
                metricsMap.put(ProcessInsightsLoggerHeaders.DURATION_OF_ADS_EXPORT_EVENT, adsExportTime);
            }
            metricsMap.put(ProcessInsightsLoggerHeaders.EXPORT_FAILED, false);
            return queryResult;
        } catch (Exception e) {
            logErrorMetricsDuringQuery(e, miningProcessQueryKey);
            metricsMap.put(ProcessInsightsLoggerHeaders.EXPORT_FAILED, true);
            // Supplier.get declares no checked exceptions, so this rethrow needs no throws clause.
            throw e;
        }
    }

    private static void logQueryBegin(MiningProcessQueryKey miningProcessQueryKey) {
        if (LOGGER.isInfoEnabled()) {
            // The size argument is always -1 in this message.
            LOGGER.info("About to query Mining Process \"{}\" with a size of {}", miningProcessQueryKey, -1);
        }
    }

    private static void logQueryEnd(MiningProcessQueryKey miningProcessQueryKey) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Finished querying Mining Process \"{}\"", miningProcessQueryKey);
        }
    }

    private void logErrorMetricsDuringQuery(Exception e, MiningProcessQueryKey miningProcessQueryKey) {
        // The whole cause chain is searched for an AdsException. Non-ADS exceptions update no
        // counter.
        AdsException adsException = ExceptionUtils.throwableOfType(e, AdsException.class);
        boolean isAdsException = adsException != null;

        if (isAdsException && isQueryTimeoutException(adsException)) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("Failed due to the ADS socket timeout when querying Mining Process \"{}\" with a query size of {}.", miningProcessQueryKey, -1);
            }
            metricsCollector.incCodeQueryTimeoutExceptionCount();
        } else if (isAdsException) {
            metricsCollector.incNonCodeQueryTimeoutExceptionCount();
        }
    }

    private static boolean isQueryTimeoutException(AdsException adsException) {
        // A timeout is either code APNX-3-0000-019, or code APNX-3-0300-000 with a
        // SocketTimeoutException somewhere in its cause chain.
        return "APNX-3-0000-019".equals(adsException.getCode())
                || ("APNX-3-0300-000".equals(adsException.getCode())
                        && ExceptionUtils.throwableOfType(adsException, SocketTimeoutException.class) != null);
    }
}
