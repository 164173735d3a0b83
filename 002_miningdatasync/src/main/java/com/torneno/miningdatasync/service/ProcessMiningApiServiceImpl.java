/*
 * Uploads mining data to a process mining server, either as a new log or as a replacement for an
 * existing one, and returns the log's URL and case statistics. Each mining data provider becomes a
 * streamed CSV content body plus a JSON semantics string. With case attributes the request carries
 * both files; without them it carries events only. The create or update call runs with admin
 * rights using a credential from the credential factory. After a create the log is shared unless a
 * feature flag is on, and statistics are read back by listing all logs and picking the returned
 * id. Client errors become AppianException, while NoDataInProviderException passes through
 * unchanged.
 */
package com.torneno.miningdatasync.service;

import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.CsvMiningDataWriter;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataSemanticJsonGenerator;
import com.torneno.miningdatasync.data.MiningDataWriterContentBody;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.error.NoDataInProviderException;
import com.torneno.miningdatasync.metrics.ProcessMiningApiPrometheusMetrics;
import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.request.SendEventLogRequest;
import com.torneno.processminingclient.request.SendEventLogWithCaseAttributesRequest;
import com.torneno.processminingclient.result.ProcessMiningLog;
import com.torneno.processminingclient.result.SendLogResult;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.annotations.VisibleForTesting;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessMiningApiServiceImpl implements ProcessMiningApiService {

    private final Logger logger = LoggerFactory.getLogger(ProcessMiningApiService.class);
    @VisibleForTesting
    static final String MISSING_AUTH_CONFIG_ERROR = "No authorization method has been enabled for the environment";

    // Stripped from the registered redirect URI to obtain the instance URL
    private static final String CALLBACK_SUFFIX = "/oauth/callback";

    private final FeatureToggleClient featureToggleClient;
    private final ProcessMiningFrontEndClientConfig frontEndClientConfig;
    private final ProcessMiningClientService processMiningClientService;
    private final SecurityEscalator securityEscalator;
    private final ProcessMiningCredentialFactory processMiningCredentialFactory;
    private final ProcessMiningApiPrometheusMetrics metricsCollector;

    // Time zone sent when patching a log's name and description
    @VisibleForTesting
    static final String TIME_ZONE_VALUE = "UTC";

    public ProcessMiningApiServiceImpl(
            FeatureToggleClient featureToggleClient,
            ProcessMiningFrontEndClientConfig frontEndClientConfig,
            ProcessMiningClientService processMiningClientService,
            SecurityEscalator securityEscalator,
            ProcessMiningCredentialFactory processMiningCredentialFactory,
            ProcessMiningApiPrometheusMetrics metricsCollector
    ) {
        this.featureToggleClient = featureToggleClient;
        this.frontEndClientConfig = frontEndClientConfig;
        this.processMiningClientService = processMiningClientService;
        this.securityEscalator = securityEscalator;
        this.processMiningCredentialFactory = processMiningCredentialFactory;
        this.metricsCollector = metricsCollector;
    }

    /**
     * Sends event log, and optionally case attributes, to the mining server. If case attributes data is passed in,
     * both the event log and the case attributes are sent.
     *
     * @param caseAttributesMiningDataProvider data generated from mining case attributes, may be null
     * @param eventLogMiningDataProvider data generated from mining event logs
     * @param logName the name for this log
     *
     * @return the details of the created log
     */
    @Override
    public ProcessMiningLogDetails createEventLog(
            MiningDataProvider caseAttributesMiningDataProvider,
            MiningDataProvider eventLogMiningDataProvider,
            String logName
    ) throws AppianException, NoDataInProviderException {
        // Every call counts one start and one end, and counts an error only when an exception
        // escapes. The end count sits in finally, so a failed upload records start 1, error 1, end
        // 1.
        metricsCollector.incStartUploadCount();
        try {
            return createOrUpdateEventLog(
                    null,
                    caseAttributesMiningDataProvider,
                    eventLogMiningDataProvider,
                    logName);
        } catch (Exception e) {
            metricsCollector.incErrorWhileUploadingCount();
            // The caught exception is rethrown unchanged. Java's precise rethrow lets this compile
            // against the declared AppianException and NoDataInProviderException.
            throw e;
        } finally {
            metricsCollector.incEndUploadCount();
        }
    }

    /**
     * Sends event log, and optionally case attributes, to the mining server, replacing the data of an existing log.
     * If case attributes data is passed in, both the event log and the case attributes are sent.
     *
     * @param logIdToUpdate the ID of the log to update
     * @param caseAttributesMiningDataProvider data generated from mining case attributes, may be null
     * @param eventLogMiningDataProvider data generated from mining event logs
     * @param logName the name for this log
     *
     * @return the details of the updated log
     */
    @Override
    public ProcessMiningLogDetails updateEventLog(
            String logIdToUpdate,
            MiningDataProvider caseAttributesMiningDataProvider,
            MiningDataProvider eventLogMiningDataProvider,
            String logName
    ) throws AppianException, NoDataInProviderException {
        // The counting matches createEventLog. The only difference is the non-null log id, which
        // turns the upload into an update.
        metricsCollector.incStartUploadCount();
        try {
            return createOrUpdateEventLog(logIdToUpdate,
                    caseAttributesMiningDataProvider,
                    eventLogMiningDataProvider,
                    logName);
        } catch (Exception e) {
            metricsCollector.incErrorWhileUploadingCount();
            throw e;
        } finally {
            metricsCollector.incEndUploadCount();
        }
    }

    /**
     * Sets the name and description of a mining log.
     *
     * @param logId the API ID of the mining log to patch
     * @param name the new name of the log
     * @param description the new description of the log
     */
    @Override
    public void setLogNameAndDescription(
            String logId,
            String name,
            String description
    ) throws AppianException {
        try {
            // The credential is fetched inside the admin block here, and the patch runs as admin
            // too. The callable returns null only because it must return a value.
            securityEscalator.runAsAdminWithException(() -> {
                ProcessMiningCredential credential = processMiningCredentialFactory.getProcessMiningCredential();
                processMiningClientService.patchLogData(credential, logId, name, description, TIME_ZONE_VALUE);
                return null;
            });
        } catch (ProcessMiningClientException ex) {
            // Client failures map to a fixed error code with no cause attached. Any other
            // exception, checked or not, is logged and rethrown as RuntimeException.
            throw new AppianException(ErrorCode.MINING_PROCESS_FAILED_TO_UPDATE_PROCESS_PROPERTIES);
        } catch (Exception ex) {
            logger.error("Failed to update name and description:", ex);
            throw new RuntimeException(ex);
        }
    }

    private ProcessMiningLogDetails createOrUpdateEventLog(
            String logIdToUpdateOrNull,
            MiningDataProvider caseAttributesMiningDataProvider,
            MiningDataProvider eventLogMiningDataProvider,
            String logName
    ) throws AppianException, NoDataInProviderException {
        try {
            // A null id means create. Any non-null id, even an empty one, means update.
            boolean shouldUpdate = logIdToUpdateOrNull != null;
            Object sendLogRequest;
            // The two-provider request is built without the update flag. Only the event-only
            // request carries shouldUpdate.
            if (caseAttributesMiningDataProvider != null) {
                sendLogRequest = buildSendLogRequest(
                        caseAttributesMiningDataProvider,
                        eventLogMiningDataProvider,
                        logName);
            } else {
                sendLogRequest = buildSendLogRequest(
                        eventLogMiningDataProvider,
                        logName,
                        shouldUpdate);
            }
            // The credential is obtained before escalation. Only the create or update call itself
            // runs inside runAsAdminWithException.
            ProcessMiningCredential credential = processMiningCredentialFactory.getProcessMiningCredential();
            SendLogResult result = securityEscalator.runAsAdminWithException(() ->
                !shouldUpdate
                ? processMiningClientService.createLog(credential, sendLogRequest)
                : processMiningClientService.updateLog(credential, logIdToUpdateOrNull, sendLogRequest));

            // Only newly created logs are shared. A sharing failure is logged inside
            // shareLogOnCreate and does not stop the details from being returned.
            if (!shouldUpdate) {
                shareLogOnCreate(result.getLogId());
            }
            // Details are read back after both create and update, using the log id the server
            // returned.
            return getLogDetailsWithCaseStatistics(result.getLogId());

        } catch (ProcessMiningClientException e) {
            // A ProcessMiningClientException from any step, including the statistics lookup,
            // becomes a communication error with the exception as cause.
            throw new AppianException(ErrorCode.PROCESS_MINING_FAILED_TO_COMMUNICATE_TO_SERVER, e);

        } catch (NoDataInProviderException e) {
            // Pass through exception so it can be handled elsewhere
            throw e;

        } catch (Exception e) {
            // Any other exception, AppianException included, such as one from buildURI, is wrapped
            // in a new AppianException built from it.
            throw new AppianException(e);
        }
    }

    private void shareLogOnCreate(String logId) {
        // While this flag is enabled, no share call is made and the log is left as created.
        if (featureToggleClient.isFeatureEnabled("ae.mining-data-flow.mining-client-admin-only")) {
            // Logs are not shared while the mining-client-admin-only feature flag is enabled.
            return;
        }
        try {
            // This call runs outside securityEscalator, unlike createLog. A client failure is only
            // logged, so the caller still gets the created log's details.
            processMiningClientService.shareLog(
                    processMiningCredentialFactory.getProcessMiningCredential(),
                    logId);
        } catch (ProcessMiningClientException e) {
            logger.error("Failed to share the Process Mining log id ({}) with the rest of the tenant/organization.",
                    logId, e);
        }
    }

    /**
     * Builds the details of a given log ID
     *
     * @param logId ID for an event log
     * @return a ProcessMiningLogDetails object that holds the log's URL and case statistics
     */
    private ProcessMiningLogDetails getLogDetails(
            String logId,
            Double averageCaseDuration,
            Double medianCaseDuration,
            Long numberOfCases
    ) throws AppianException {
        // The URL is the instance URL with the path segments logs and the log id. The last
        // constructor argument is always null here.
        return new ProcessMiningLogDetails(logId, buildURI("logs", logId).toString(),
                averageCaseDuration, medianCaseDuration, numberOfCases, null);
    }

    /**
     * Builds the send Log request message for the API query
     *
     * @return the send log request
     */
    private SendEventLogRequest buildSendLogRequest(
            MiningDataProvider eventLogMiningDataProvider,
            String logName,
            boolean updatingExisting) {
        // The provider is only wrapped at this point. MiningDataWriterContentBody writes the CSV
        // when its writeTo runs during the request, and it reports an unknown length, so the data
        // is streamed rather than buffered here.
        ContentBody eventsFile = buildContentBodyForMiningDataProvider(eventLogMiningDataProvider,
                logName,
                MiningProcessProvider.MiningProcessProviderType.EVENT);
        String eventSemantics = buildSemanticsForMiningDataProvider(eventLogMiningDataProvider);

        return new SendEventLogRequest(eventsFile, eventSemantics, logName, updatingExisting);
    }

    /**
     * The events file and the case attributes file are tagged EVENT and CASE. Each tag ends up in
     * its file name together with the log name and a random UUID.
     */
    private SendEventLogWithCaseAttributesRequest buildSendLogRequest(
            MiningDataProvider caseAttributesMiningDataProvider,
            MiningDataProvider eventLogMiningDataProvider,
            String logName) {
        ContentBody eventsFile = buildContentBodyForMiningDataProvider(eventLogMiningDataProvider,
                logName,
                MiningProcessProvider.MiningProcessProviderType.EVENT);
        String eventSemantics = buildSemanticsForMiningDataProvider(eventLogMiningDataProvider);

        ContentBody caseAttributesFile = buildContentBodyForMiningDataProvider(caseAttributesMiningDataProvider,
                logName,
                MiningProcessProvider.MiningProcessProviderType.CASE);
        String caseAttributeSemantics = buildSemanticsForMiningDataProvider(caseAttributesMiningDataProvider);

        return new SendEventLogWithCaseAttributesRequest(eventsFile, eventSemantics,
                caseAttributesFile, caseAttributeSemantics, logName);
    }

    @VisibleForTesting
    URI buildURI(String... apiPaths) throws AppianException {
        // All three conditions must hold. If any of them fails, no log URL can be built and
        // MISSING_AUTH_CONFIG_ERROR is thrown, which also fails the upload after the data has
        // already been sent.
        if (!featureToggleClient.isFeatureEnabled("ae.iam.common-auth-for-process-mining") ||
                !featureToggleClient.isFeatureEnabled("ae.iam.common-auth-pm-s2s-jwt") ||
                !frontEndClientConfig.isCustomerOptedIntoUnifiedMining()) {
            throw new AppianException(MISSING_AUTH_CONFIG_ERROR);
        }
        URI redirectUri = frontEndClientConfig.getRegisteredRedirectUri();
        String uriPath = redirectUri.toString();
        // The instance URL is the registered redirect URI with the callback suffix removed.
        // String.replace removes every occurrence of the suffix, not only a trailing one. The
        // result is empty only when the redirect URI is nothing but the suffix.
        String instanceUrl = uriPath.replace(CALLBACK_SUFFIX, "");
        if (instanceUrl == null || instanceUrl.length() == 0) {
            throw new AppianException(ErrorCode.PROCESS_MINING_NO_INSTANCE_URL);
        }

        try {
            // URIBuilder.setPathSegments sets the whole path, so any path left in the instance URL
            // is replaced. For example, ("logs", "42") yields the path /logs/42 on the instance's
            // scheme and host.
            return new URIBuilder(instanceUrl)
                    .setPathSegments(apiPaths)
                    .build();
        } catch (URISyntaxException ex) {
            logger.error(ex.getMessage(), ex);
            throw new AppianException(ErrorCode.PROCESS_MINING_BAD_ADMIN_CONFIG);
        }
    }

    private ContentBody buildContentBodyForMiningDataProvider(MiningDataProvider miningDataProvider,
                                                              String logName,
                                      MiningProcessProvider.MiningProcessProviderType miningProcessProviderType) {
        // A new CSV writer is built for each provider on each upload. Nothing is reused between
        // calls.
        CsvMiningDataWriter csvMiningDataWriter = new CsvMiningDataWriter(miningDataProvider);
        return new MiningDataWriterContentBody(csvMiningDataWriter, logName, miningProcessProviderType);
    }

    private String buildSemanticsForMiningDataProvider(MiningDataProvider miningDataProvider) {
        // The semantics JSON is built from the provider's getSemantics, separately from the CSV
        // data.
        MiningDataSemanticJsonGenerator eventSemanticsJsonGenerator =
            new MiningDataSemanticJsonGenerator(miningDataProvider.getSemantics());
        return eventSemanticsJsonGenerator.toJson();
    }

    @VisibleForTesting
    ProcessMiningLogDetails getLogDetailsWithCaseStatistics(String logId) throws AppianException,
        ProcessMiningClientException {
        ProcessMiningCredential processMiningCredential = processMiningCredentialFactory.getProcessMiningCredential();
        // Statistics come from listing every log and filtering by id, so the work grows with the
        // number of logs on the server. The first matching id wins.
        List<ProcessMiningLog> allLogs =
                processMiningClientService.getAllLogs(processMiningCredential, true);
        Optional<ProcessMiningLog> logOptional = allLogs.stream()
                .filter(currLog -> currLog.getId().equals(logId))
                .findFirst();
        // If the id is not in the list, all three statistics stay null. Details are still returned
        // with the log URL.
        ProcessMiningLog log = logOptional.orElse(null);
        Double averageCaseDuration = null;
        Double medianCaseDuration = null;
        Long numberOfCases = null;
        if (log != null) {
            averageCaseDuration = log.getLogStatistics().getAverageTraceDuration();
            medianCaseDuration = log.getLogStatistics().getMedianTraceDuration();
            numberOfCases = log.getLogStatistics().getNumTraces();
        }
        return getLogDetails(logId, averageCaseDuration, medianCaseDuration, numberOfCases);
    }
}
