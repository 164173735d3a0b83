/*
 * Uploads event data, and optional case-attribute data, from mining data providers to object
 * storage using temporary upload credentials from the process mining service, then asks that
 * service to create a log or replace an existing one. The public create and update entry points
 * wrap one shared path with start, end and error counters. That path uploads first, choosing CSV
 * or Parquet by a feature toggle, then builds column semantics and sends the request under admin
 * escalation, retrying once on a socket timeout. Other methods delete a log, patch its name and
 * description, start a warm-up, and read log statistics into details whose URL is derived from the
 * front-end client's redirect URI.
 */
package com.torneno.miningdatasync.service;

import com.amazonaws.AmazonServiceException;
import com.appian.objects.ObjectStoreClient;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.MiningDataSyncSpringConfig;
import com.torneno.miningdatasync.data.CsvMiningDataWriter;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataSemanticJsonGenerator;
import com.torneno.miningdatasync.error.ColdStartTimeoutExceededException;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.miningdatasync.metrics.ProcessMiningApiPrometheusMetrics;
import com.torneno.miningdatasync.utils.ColdStartHelper;
import com.torneno.miningdatasync.utils.MiningS3UploadService;
import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;
import com.torneno.objectstorage.ObjectStorageClientManager;
import com.torneno.objectstorage.ObjectStorageClientType;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientErrorCode;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ApiLogsCsvCaseAttributesEventSemanticsPostRequest1;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response;
import com.torneno.processminingclient.generated.model.ApiV4LogsLogIdAsyncReplaceLogPostRequest;
import com.torneno.processminingclient.generated.model.CSVColumnSemantic;
import com.torneno.processminingclient.generated.model.Log;
import com.torneno.processminingclient.generated.model.LogStatisticsV3;
import com.torneno.processminingclient.generated.model.UploadCredentialsResponse;
import com.torneno.processminingclient.result.SendLogResult;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.client.utils.URIBuilder;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningLoadJobApiHelperImpl implements MiningLoadJobApiHelper {
  private static final Logger LOGGER = LoggerFactory.getLogger(MiningLoadJobApiHelperImpl.class);

  private static final int RTS_MAX_ROWS_IN_MEMORY_FOR_OLD_MINING_API = 10000;

  private static final String PATH_DELIMITER = "/";
  private static final String KEY_DELIMITER = "_";
  /**
   * Package-visible message of the exception buildURI throws when the front-end config is not
   * opted into unified mining.
   */
  static final String MISSING_AUTH_CONFIG_ERROR = "No authorization method has been enabled for the environment";
  /**
   * Stripped from the registered redirect URI in buildURI to recover the instance's base URL.
   */
  private static final String CALLBACK_SUFFIX = "/oauth/callback";

  /**
   * Sent with every create and replace request and with the name and description patch.
   */
  private static final String TIME_ZONE_VALUE = "UTC";

  /**
   * File name of the JSON column-alias mapping written next to the copied parquet files under the
   * same target prefix.
   */
  public static final String PARQUET_COLUMN_ALIAS_JSON = "prqt_column_aliases.json";

  // How long to wait in between calls to check if the instance is finally cold started.
  public static final long COLD_START_POLL_INTERVAL_SECONDS = 3L;
  // The maximum amount of time we will wait for a full cold start to complete.
  public static final long COLD_START_MAX_POLLING_MINUTES = 6L;

  private final FeatureToggleClient featureToggleClient;
  private final ProcessMiningFrontEndClientConfig frontEndClientConfig;
  private final ProcessMiningClientService processMiningClientService;
  private final SecurityEscalator securityEscalator;
  private final ProcessMiningCredentialFactory processMiningCredentialFactory;
  private final ProcessMiningApiPrometheusMetrics metricsCollector;
  private final MiningS3UploadService miningS3UploadService;
  /**
   * Supplies the random last part of each upload prefix built by createUniqueRelativeCsvPath; the
   * individual parquet file names use UUID.randomUUID directly instead.
   */
  private final Supplier<UUID> uuidGenerator;
  private final MiningQueryWithMetricLogging miningQueryWithMetricLogging;
  private final ColdStartHelper coldStartHelper;
  /**
   * Used only on the parquet path, to list and read the dumped files from ADS_EXPORT storage.
   */
  private final ObjectStorageClientManager objectStorageClientManager;

  public MiningLoadJobApiHelperImpl(
      final FeatureToggleClient featureToggleClient,
      final ProcessMiningFrontEndClientConfig frontEndClientConfig,
      final ProcessMiningClientService processMiningClientService,
      final SecurityEscalator securityEscalator,
      final ProcessMiningCredentialFactory processMiningCredentialFactory,
      final ProcessMiningApiPrometheusMetrics metricsCollector,
      final MiningS3UploadService miningS3UploadService,
      final Supplier<UUID> uuidGenerator,
      final MiningQueryWithMetricLogging miningQueryWithMetricLogging,
      final ColdStartHelper coldStartHelper,
      ObjectStorageClientManager objectStorageClientManager) {
    this.featureToggleClient = featureToggleClient;
    this.frontEndClientConfig = frontEndClientConfig;
    this.processMiningClientService = processMiningClientService;
    this.securityEscalator = securityEscalator;
    this.processMiningCredentialFactory = processMiningCredentialFactory;
    this.metricsCollector = metricsCollector;
    this.miningS3UploadService = miningS3UploadService;
    this.uuidGenerator = uuidGenerator;
    this.miningQueryWithMetricLogging = miningQueryWithMetricLogging;
    this.coldStartHelper = coldStartHelper;
    this.objectStorageClientManager = objectStorageClientManager;
  }

  /**
   * Passes a null log id so the shared path creates a new log. The start counter is raised before
   * the work and the end counter in finally, so every start is matched by an end even on failure;
   * the error counter is raised for any exception, which is then rethrown unchanged.
   */
  @Override
  public UploadApiResult createEventLog(
      MiningDataProvider caseAttributesMiningDataProvider,
      MiningDataProvider eventLogMiningDataProvider,
      String logName,
      String miningProcessUuid,
      Map<ProcessInsightsLoggerHeaders, Object> metricsMap)
      throws AppianException {
    metricsCollector.incStartUploadCount();
    try {
      return createOrUpdateEventLog(
          null,
          caseAttributesMiningDataProvider,
          eventLogMiningDataProvider,
          logName,
          miningProcessUuid,
          metricsMap);
    } catch (Exception e) {
      metricsCollector.incErrorWhileUploadingCount();
      throw e;
    } finally {
      metricsCollector.incEndUploadCount();
    }
  }

  /**
   * A non-null log id makes the shared path replace that log instead of creating one.
   */
  @Override
  public UploadApiResult updateEventLog(
      String logIdToUpdate,
      MiningDataProvider caseAttributesMiningDataProvider,
      MiningDataProvider eventLogMiningDataProvider,
      String logName,
      String miningProcessUuid,
      Map<ProcessInsightsLoggerHeaders, Object> metricsMap) {
    metricsCollector.incStartUploadCount();
    try {
      return createOrUpdateEventLog(
          logIdToUpdate,
          caseAttributesMiningDataProvider,
          eventLogMiningDataProvider,
          logName,
          miningProcessUuid,
          metricsMap);
    } catch (Exception e) {
      metricsCollector.incErrorWhileUploadingCount();
      // This method declares no checked exceptions, so runtime exceptions such as
      // ProcessSyncException pass through as they are, and any other exception becomes the cause
      // of an IllegalStateException.
      if (e instanceof RuntimeException re) {
        throw re;
      } else {
        throw new IllegalStateException("Unexpected failure updating an event log", e);
      }
    } finally {
      metricsCollector.incEndUploadCount();
    }
  }

  /**
   * Deletes under admin escalation. A client error is mapped to a delete-failure AppianException,
   * and any other failure is logged and wrapped in a RuntimeException.
   */
  public void deleteLog(final String logId) throws AppianException {
    try {
      securityEscalator.runAsAdminWithException(
          () -> {
            final ProcessMiningCredential credential =
                processMiningCredentialFactory.getProcessMiningCredential();
            processMiningClientService.deleteLog(credential, logId);
            return null;
          });
    } catch (ProcessMiningClientException e) {
      // A missing log counts as already deleted, so deleting the same log twice is not an error.
      if (ProcessMiningClientErrorCode.RESOURCE_NOT_FOUND.equals(e.getErrorCode())) {
        return; // The log just wasn't there when we thought, so... Just give up
      }
      LOGGER.error("Failed to delete process with logId: ", e);
      throw new AppianException(ErrorCode.MINING_PROCESS_FAILED_TO_DELETE_PROCESS);
    } catch (Exception e) {
      LOGGER.error("Failed to delete process with logId: ", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Patches under admin escalation with the UTC time zone. Client errors become a
   * properties-update AppianException without logging or a cause, while other failures are logged
   * and rethrown as RuntimeException.
   */
  @Override
  public void setLogNameAndDescription(
      final String logId, final String name, final String description) throws AppianException {
    try {
      securityEscalator.runAsAdminWithException(
          () -> {
            final ProcessMiningCredential credential =
                processMiningCredentialFactory.getProcessMiningCredential();
            processMiningClientService.patchLogData(
                credential, logId, name, description, TIME_ZONE_VALUE);
            return null;
          });
    } catch (ProcessMiningClientException ex) {
      throw new AppianException(ErrorCode.MINING_PROCESS_FAILED_TO_UPDATE_PROCESS_PROPERTIES);
    } catch (Exception ex) {
      LOGGER.error("Failed to update name and description:", ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Unlike delete and patch, this call does not escalate to admin. Any failure, including a
   * failure to get the credential, is logged and replaced by an inactivity-timeout AppianException
   * that does not carry the cause.
   */
  @Override
  public void startThorWarmupAndSetOptionalInactivityTimeout(
      String logId, int inactivityTimeout) throws AppianException {
    try {
      final ProcessMiningCredential credential =
          processMiningCredentialFactory.getProcessMiningCredential();
      processMiningClientService.startThorWarmupAndSetOptionalInactivityTimeout(
          credential, logId, inactivityTimeout);
    } catch (Exception ex) {
      LOGGER.error("Failed to set thor timeout:", ex);
      throw new AppianException(
          ErrorCode.MINING_PROCESS_FAILED_TO_UPDATE_INACTIVITY_TIMEOUT);
    }
  }

  /**
   * The data is uploaded first because the request sent afterwards refers to the uploaded paths.
   * Client exceptions are counted by error code and wrapped with a communication error code.
   * ProcessSyncException is rethrown as is so its create or update error code survives, and
   * anything else is wrapped in an AppianException.
   */
  private UploadApiResult createOrUpdateEventLog(
      String logIdToUpdateOrNull,
      MiningDataProvider caseAttributesMiningDataProvider,
      MiningDataProvider eventLogMiningDataProvider,
      String logName,
      String miningProcessUuid,
      Map<ProcessInsightsLoggerHeaders, Object> metricsMap)
      throws AppianException {
    try {
      // A non-null id selects the replace request; null selects the create request.
      final boolean shouldUpdate = logIdToUpdateOrNull != null;
      final S3MiningUploadResult s3MiningUploadResult =
          uploadDataFromProvidersToS3(
              caseAttributesMiningDataProvider,
              eventLogMiningDataProvider,
              logName,
              miningProcessUuid,
              shouldUpdate,
              metricsMap);

      // Semantics are computed once and captured by both suppliers below, so a retry reuses them
      // instead of recomputing.
      final List<CSVColumnSemantic> eventSemantics =
          new MiningDataSemanticJsonGenerator(eventLogMiningDataProvider.getSemantics())
              .toSerializedSemantics();
      // The case attributes are optional, as in the upload above
      final List<CSVColumnSemantic> caseSemantics = caseAttributesMiningDataProvider == null ? null
          : new MiningDataSemanticJsonGenerator(caseAttributesMiningDataProvider.getSemantics())
              .toSerializedSemantics();
      // The requests are built lazily, so each attempt in the retry logic gets a fresh object.
      // Only the create request carries the log name; the replace request sets just the files,
      // semantics and time zone. The case file and case semantics are both null when there is no
      // case provider.
      Supplier<ApiLogsCsvCaseAttributesEventSemanticsPostRequest1> createRequestSupplier =
          () ->
              new ApiLogsCsvCaseAttributesEventSemanticsPostRequest1()
                  .logName(logName)
                  .eventCSVFile(s3MiningUploadResult.getEventCsvRelativePath())
                  .eventSemantics(eventSemantics)
                  .caseAttributeFile(s3MiningUploadResult.getCaseCsvRelativePath())
                  .caseSemantics(caseSemantics)
                  .timeZone(TIME_ZONE_VALUE);
      Supplier<ApiV4LogsLogIdAsyncReplaceLogPostRequest> updateRequestSupplier =
          () ->
              new ApiV4LogsLogIdAsyncReplaceLogPostRequest()
                  .eventCSVFile(s3MiningUploadResult.getEventCsvRelativePath())
                  .eventSemantics(eventSemantics)
                  .caseAttributeFile(s3MiningUploadResult.getCaseCsvRelativePath())
                  .caseSemantics(caseSemantics)
                  .timeZone(TIME_ZONE_VALUE);
      logBeforeMiningApiCall(logName);
      // Returns a log id on the synchronous path or a job id on the asynchronous path, depending
      // on the async toggle read in getSendLogResultCallable.
      UploadApiResult result =
          callMiningApiWithRetryForSocketTimeout(
              shouldUpdate, createRequestSupplier, updateRequestSupplier, logIdToUpdateOrNull);
      logAfterMiningApiCall(logName);
      return result;
    } catch (ProcessMiningClientException e) {
      // Records a per-code counter before wrapping, so the metric reflects the client's own error
      // code rather than the wrapper's.
      recordProcessMiningClientExceptionPrometheusMetrics(e);
      throw new AppianException(ErrorCode.PROCESS_MINING_FAILED_TO_COMMUNICATE_TO_SERVER, e);
    } catch (ProcessSyncException e) {
      throw e;
    } catch (Exception e) {
      throw new AppianException(e);
    }
  }

  /**
   * One set of upload credentials is fetched and shared by both uploads: the event data first,
   * then the case attributes.
   */
  private S3MiningUploadResult uploadDataFromProvidersToS3(
      MiningDataProvider caseAttributesMiningDataProvider,
      MiningDataProvider eventLogMiningDataProvider,
      String logName,
      String miningProcessUuid,
      boolean isUpdate,
      Map<ProcessInsightsLoggerHeaders, Object> metricsMap)
      throws ProcessMiningClientException {
    // The credential is fetched outside any admin escalation, and one set of upload credentials
    // serves both uploads.
    final ProcessMiningCredential credential =
        processMiningCredentialFactory.getProcessMiningCredential();
    UploadCredentialsResponse uploadCredentials =
        processMiningClientService.getUploadCredentials(credential);
    String eventPath =
        uploadDataFromProviderToS3WithMetrics(
            logName,
            eventLogMiningDataProvider,
            uploadCredentials,
            miningProcessUuid,
            isUpdate,
            metricsMap);
    // Stays null when there is no case provider, and flows into the request's case attribute file
    // unchanged.
    String casePath = null;
    if (caseAttributesMiningDataProvider != null) {
      casePath =
          uploadDataFromProviderToS3WithMetrics(
              logName,
              caseAttributesMiningDataProvider,
              uploadCredentials,
              miningProcessUuid,
              isUpdate,
              metricsMap);
    }
    return S3MiningUploadResult.builder()
        .eventCsvRelativePath(eventPath)
        .caseCsvRelativePath(casePath)
        .build();
  }

  /**
   * Joins the prefix, the provider's data source uuid, the log name and a fresh uuid with
   * underscores. For example, prefix P, source S, log L and uuid U give P_S_L_U. The random part
   * keeps repeated uploads for the same source and log from sharing a key.
   */
  private String createUniqueRelativeCsvPath(
      MiningDataProvider miningDataProvider, String keyPrefix, String logName) {
    return keyPrefix
        + KEY_DELIMITER
        + miningDataProvider.getDataSourceUuid()
        + KEY_DELIMITER
        + logName
        + KEY_DELIMITER
        + uuidGenerator.get();
  }

  /**
   * Places the relative path under the directory granted by the upload credentials; for example,
   * path base and relative P_S_L_U give base/P_S_L_U.
   */
  private static String getFullCsvPath(
      UploadCredentialsResponse uploadCredentials, String relativeCsvPath) {
    return uploadCredentials.getPath() + PATH_DELIMITER + relativeCsvPath;
  }

  /**
   * Runs the upload inside performQuery, keyed by the process uuid and the provider type. The
   * parquet toggle is read on each upload, not once per log. Returns the value the mining request
   * uses as its file reference.
   */
  private String uploadDataFromProviderToS3WithMetrics(
      String logName,
      MiningDataProvider miningDataProvider,
      UploadCredentialsResponse uploadCredentials,
      String miningProcessUuid,
      boolean isUpdate,
      Map<ProcessInsightsLoggerHeaders, Object> metricsMap) {

    return miningQueryWithMetricLogging.performQuery(
        miningProcessUuid,
        miningDataProvider.getType(),
        () -> {
          // When the toggle is on, the provider's parquet dump is copied; when it is off, the
          // provider's rows are streamed as CSV.
          if (featureToggleClient.isFeatureEnabled(MiningDataSyncSpringConfig.RECORD_QUERY_PARQUET_EXPORT_FEATURE_TOGGLE)) {
            return uploadParquetDataToS3(
                logName, miningDataProvider, uploadCredentials, isUpdate);
          } else {
            return uploadCsvDataToS3(logName, miningDataProvider, uploadCredentials, isUpdate);
          }
        },
        metricsMap);
  }

  private String toObjectStorageKey(String s3Key) {
    // Finds the first occurrence of the ADS_EXPORT prefix anywhere in the key and drops everything
    // up to the prefix, the prefix itself and one more character, the separator. With a prefix P,
    // x/P/a/b becomes a/b. Keys without the prefix come back unchanged.
    int idx = s3Key.indexOf(ObjectStorageClientType.ADS_EXPORT.prefix);
    if (idx >= 0)
      return s3Key.substring(idx + ObjectStorageClientType.ADS_EXPORT.prefix.length() + 1);
    return s3Key;
  }

  /**
   * The region is resolved on every upload, and action writes the bytes into the upload stream.
   */
  private void uploadToProcessMining(String s3Key, MiningDataProvider miningDataProvider,
                                     UploadCredentialsResponse uploadCredentials, String logName,
                                     boolean isUpdate, Consumer<OutputStream> action) {
    try {
      String region = getRegionFromPMConfig();
      logBeforeS3(logName, miningDataProvider, uploadCredentials, s3Key);
      miningS3UploadService.uploadToS3(
          uploadCredentials.getAccessKeyId(),
          uploadCredentials.getSecretAccessKey(),
          uploadCredentials.getSecurityToken(),
          uploadCredentials.getBucket(),
          uploadCredentials.getKmsKeyAlias(),
          s3Key,
          action,
          logName,
          region);
      logAfterS3(logName, miningDataProvider, uploadCredentials, s3Key);
    } catch (ProcessSyncException e) {
      throw e;
    } catch (Exception e) {
      // Other failures, including a missing region or an IOException rethrown by action, are
      // wrapped with a generic create or update code chosen by isUpdate. They are also counted as
      // Amazon service errors when one appears anywhere in the cause chain.
      final AmazonServiceException amazonServiceException =
          ExceptionUtils.throwableOfType(e, AmazonServiceException.class);
      if (amazonServiceException != null) {
        metricsCollector.incAmazonServiceExceptionCount();
      }
      if (isUpdate) {
        throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE);
      }
      throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE);
    }
  }

  /**
   * The provider dumps its parquet files and returns their location. Each dumped object is copied
   * to a random file name under one unique target prefix, and then the column-alias JSON is
   * written beside them. A disabled object storage client raises a plain RuntimeException here,
   * outside uploadToProcessMining's wrapping, which createOrUpdateEventLog turns into an
   * AppianException.
   */
  private String uploadParquetDataToS3(
      String logName,
      MiningDataProvider miningDataProvider,
      UploadCredentialsResponse uploadCredentials,
      boolean isUpdate) {

    final String dumpPath = miningDataProvider.dumpParquetFiles();
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Parquet dump location: %s".formatted(dumpPath));
    }
    String truncatedPath = toObjectStorageKey(dumpPath);

    ObjectStoreClient client =
        objectStorageClientManager
            .getClient(ObjectStorageClientType.ADS_EXPORT)
            .orElseThrow(() -> new RuntimeException("Object storage client not enabled"));

    // Uses the same naming scheme as CSV uploads, so parquet and CSV targets are shaped alike
    // under the credential path.
    String uniqueSuffix =
        createUniqueRelativeCsvPath(
            miningDataProvider, miningDataProvider.getType().name(), logName);
    String targetPrefix = getFullCsvPath(uploadCredentials, uniqueSuffix);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Copying parquet files to Process Mining under %s".formatted(targetPrefix));
    }

    // This listing is made only to warn about an empty dump. The copy below lists the objects
    // again and works from that second result.
    if (LOGGER.isWarnEnabled() && client.listObjects(truncatedPath).size() == 0) {
      LOGGER.warn(
          "No parquet file of process-mining event-log is available to fetch.");
    }

    // The map values are ignored. Each key is stripped of the export prefix before it is read, and
    // every file gets a new random name, so the original file names are not kept.
    client.listObjects(truncatedPath)
        .forEach(
            (key, time) -> {
              var withoutPrefix = toObjectStorageKey(key);
              String s3Key = targetPrefix + PATH_DELIMITER + UUID.randomUUID() + ".parquet";
              uploadToProcessMining(s3Key, miningDataProvider, uploadCredentials,
                      logName, isUpdate, outputStream -> {
                // The source stream is closed after each copy. An IOException is rethrown
                // unchecked because a Consumer cannot throw checked exceptions, and
                // uploadToProcessMining then wraps it.
                try (InputStream in = client.getObject(withoutPrefix).getObject()) {
                  IOUtils.copy(in, outputStream);
                } catch (IOException e) {
                  throw new RuntimeException(e);
                }
              });
            });

    // this object maps parquet schema column names to process mining semantic names.
    HashMap<String, String> columnMapping = new HashMap<>();
    // Maps each selected field to its semantic name. Slashes in the field path become double
    // dashes and a trailing asterisk is added, so field path a/b with semantic X gives the key
    // a--b*. A repeated key keeps the last semantic.
    for (var miningDataFieldInfo :
        miningDataProvider.validateSelectedFields().miningDataFieldInfos()) {
      columnMapping.put(
          miningDataFieldInfo.getFieldPath().replace("/", "--") + "*",
          miningDataFieldInfo.getSemantic().getName());
    }
    // The mapping is serialized to JSON and uploaded as UTF-8 bytes under the same target prefix
    // as the parquet files.
    String columnMappingJson = new JSONObject(columnMapping).toJSONString();
    String jsonMappingPath = targetPrefix + PATH_DELIMITER + PARQUET_COLUMN_ALIAS_JSON;
    uploadToProcessMining(jsonMappingPath, miningDataProvider, uploadCredentials, logName,
            isUpdate, outputStream -> {
      try (InputStream in = new ByteArrayInputStream(columnMappingJson.getBytes(StandardCharsets.UTF_8))) {
        IOUtils.copy(in, outputStream);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    });

    // Returns the text after the last slash of the target prefix. This equals uniqueSuffix when
    // neither the data source uuid nor the log name contains a slash.
    return targetPrefix.substring(targetPrefix.lastIndexOf("/") + 1);
  }

  private String uploadCsvDataToS3(
      String logName,
      MiningDataProvider miningDataProvider,
      UploadCredentialsResponse uploadCredentials,
      boolean isUpdate) {
    // Only the relative path is returned to the caller, because the mining request refers to files
    // relative to the credential path, while the full key is used for the upload itself.
    String relativeCsvPath =
        createUniqueRelativeCsvPath(
            miningDataProvider, miningDataProvider.getType().name(), logName);
    String s3Key = getFullCsvPath(uploadCredentials, relativeCsvPath);
    // The writer streams the provider's rows straight into the upload's output stream.
    CsvMiningDataWriter csvMiningDataWriter = new CsvMiningDataWriter(miningDataProvider);
    uploadToProcessMining(s3Key, miningDataProvider, uploadCredentials, logName, isUpdate, outputStream -> {
      try {
        csvMiningDataWriter.writeTo(outputStream);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    });
    return relativeCsvPath;
  }

  private static void logBeforeS3(
      String logName,
      MiningDataProvider miningDataProvider,
      UploadCredentialsResponse uploadCredentials,
      String key) {
    // The guard avoids building the URL string when debug logging is off; logAfterS3 below follows
    // the same pattern.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(
          "["
              + logName
              + "] Starting to write "
              + miningDataProvider.getType()
              + " data to: "
              + getS3UrlFromCredentials(uploadCredentials, key));
    }
  }

  private static void logAfterS3(
      String logName,
      MiningDataProvider miningDataProvider,
      UploadCredentialsResponse uploadCredentials,
      String key) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(
          "["
              + logName
              + "] Finished writing "
              + miningDataProvider.getType()
              + " data to: "
              + getS3UrlFromCredentials(uploadCredentials, key));
    }
  }

  private static void logBeforeMiningApiCall(String logName) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("[" + logName + "] Starting to notify Mining about new data");
    }
  }

  private static void logAfterMiningApiCall(String logName) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("[" + logName + "] Finished notifying Mining about new data");
    }
  }

  private static String getS3UrlFromCredentials(
      UploadCredentialsResponse uploadCredentials, String key) {
    return "s3://" + uploadCredentials.getBucket() + "/" + key;
  }

  /**
   * The details URL is the instance URL with the path segments logs and the log id. Any
   * AppianException from buildURI propagates to the caller.
   */
  private ProcessMiningLogDetails getLogDetails(
      String eventLogId,
      Double averageCaseDuration,
      Double medianCaseDuration,
      Long numberOfCases,
      Long numberOfEvents)
      throws AppianException {
    return new ProcessMiningLogDetails(
        eventLogId,
        buildURI("logs", eventLogId).toString(),
        averageCaseDuration,
        medianCaseDuration,
        numberOfCases,
        numberOfEvents);
  }

  /**
   * If a SocketTimeoutException appears anywhere in the cause chain, the request is retried
   * exactly once with a newly built callable, which fetches a new credential and rereads the async
   * toggle. A second failure propagates, and other exceptions are rethrown unchanged.
   */
  private UploadApiResult callMiningApiWithRetryForSocketTimeout(
      boolean shouldUpdate,
      Supplier<ApiLogsCsvCaseAttributesEventSemanticsPostRequest1> createRequestSupplier,
      Supplier<ApiV4LogsLogIdAsyncReplaceLogPostRequest> updateRequestSupplier,
      String logIdToUpdateOrNull)
      throws Exception {
    try {
      return securityEscalator.runAsAdminWithException(
          getSendLogResultCallable(
              shouldUpdate, createRequestSupplier, updateRequestSupplier, logIdToUpdateOrNull));
    } catch (Exception e) {
      final SocketTimeoutException socketTimeoutException =
          ExceptionUtils.throwableOfType(e, SocketTimeoutException.class);
      if (socketTimeoutException != null) {
        LOGGER.warn(
            "Caught SocketTimeoutException. Process Mining request will be retried once.",
            socketTimeoutException);
        return securityEscalator.runAsAdminWithException(
            getSendLogResultCallable(
                shouldUpdate,
                createRequestSupplier,
                updateRequestSupplier,
                logIdToUpdateOrNull));
      }
      throw e;
    }
  }

  private Callable<UploadApiResult> getSendLogResultCallable(
      boolean shouldUpdate,
      Supplier<ApiLogsCsvCaseAttributesEventSemanticsPostRequest1> createRequestSupplier,
      Supplier<ApiV4LogsLogIdAsyncReplaceLogPostRequest> updateRequestSupplier,
      String logIdToUpdateOrNull)
      throws ProcessMiningClientException {
    // The credential and the async toggle are read when the callable is built, not when it runs.
    // The request bodies are built inside the callable through the suppliers.
    final ProcessMiningCredential credential =
        processMiningCredentialFactory.getProcessMiningCredential();
    boolean isAsyncEnabled =
        featureToggleClient.isFeatureEnabled(MiningDataSyncServiceSpringConfig.FT_ASYNC_MINING_LOG_UPLOADS);
    // Async uploads return a job id to follow up on; sync uploads return the id of the created or
    // replaced log.
    if (shouldUpdate) {
      return () ->
          isAsyncEnabled
              ? toAsyncUploadApiResult(
                  processMiningClientService.updateLogAsync(
                      credential, logIdToUpdateOrNull, updateRequestSupplier.get()))
              : toSyncUploadApiResult(
                  processMiningClientService.updateLog(
                      credential, logIdToUpdateOrNull, updateRequestSupplier.get()));
    }
    return () ->
        isAsyncEnabled
            ? toAsyncUploadApiResult(
                processMiningClientService.createLogAsync(credential, createRequestSupplier.get()))
            : toSyncUploadApiResult(
                processMiningClientService.createLog(credential, createRequestSupplier.get()));
  }

  private UploadApiResult toSyncUploadApiResult(SendLogResult sendLogResult) {
    return UploadApiResult.forSyncJob(sendLogResult.getLogId());
  }

  private UploadApiResult toAsyncUploadApiResult(String asyncJobId) {
    return UploadApiResult.forAsyncJob(asyncJobId);
  }

  URI buildURI(final String... apiPaths) throws AppianException {
    if (frontEndClientConfig.isCustomerOptedIntoUnifiedMining()) {
      final URI redirectUri = frontEndClientConfig.getRegisteredRedirectUri();
      final String uriPath = redirectUri.toString();
      final String instanceUrl = uriPath.replace(CALLBACK_SUFFIX, "");
      // A redirect URI made up only of the callback suffix leaves an empty string and hits the
      // no-instance-URL error.
      if (instanceUrl != null && instanceUrl.length() != 0) {
        try {
          return new URIBuilder(instanceUrl).setPathSegments(apiPaths).build();
        } catch (URISyntaxException ex) {
          LOGGER.error("Failed to create a URL", ex);
          throw new AppianException(ErrorCode.PROCESS_MINING_BAD_ADMIN_CONFIG);
        }
      } else {
        throw new AppianException(ErrorCode.PROCESS_MINING_NO_INSTANCE_URL);
      }
    } else {
      throw new AppianException(MISSING_AUTH_CONFIG_ERROR);
    }
  }

  /**
   * The region is the text after the last dot of the configured audience; for example,
   * a.b.us-east-1 gives us-east-1. A null or empty audience, an audience with no dot, or one
   * ending in a dot throws IllegalStateException.
   */
  public String getRegionFromPMConfig() {
    String audience = frontEndClientConfig.getAudience();
    if (audience == null || audience.isEmpty()) {
      throw new IllegalStateException("Failed to find AWS region in client config");
    }
    final int beginRegionSubString = audience.lastIndexOf(".");
    if ((beginRegionSubString == -1) || beginRegionSubString == audience.length() - 1) {
      throw new IllegalStateException(
          "Failed to find AWS region in client config audience: " + audience);
    }

    return audience.substring(beginRegionSubString + 1);
  }

  /**
   * A null id skips every remote call and leaves all statistics null. Otherwise the log, with its
   * statistics, is fetched before the warm-up check, so the figures come from that first fetch.
   */
  @Override
  public ProcessMiningLogDetails getDetailsFromEventLog(String eventLogId)
      throws AppianException, ProcessMiningClientException {
    Log log = null;
    if (eventLogId != null) {
      ProcessMiningCredential processMiningCredential =
          processMiningCredentialFactory.getProcessMiningCredential();

      log = processMiningClientService.getLog(processMiningCredential, eventLogId, true);

      ApiV3LogsLogIdThorGet200Response thorStatus =
          processMiningClientService.getThorStatus(processMiningCredential, eventLogId);
      // When the instance is not up, a warm-up is started with no inactivity timeout. The log is
      // then polled every 3000 ms for up to 360000 ms, about 120 intervals.
      if (!ApiV3LogsLogIdThorGet200Response.StatusEnum.UP.equals(thorStatus.getStatus())) {
        try {
          // Start the warm up process
          processMiningClientService.startThorWarmupAndSetOptionalInactivityTimeout(
              processMiningCredential, eventLogId, null);
          coldStartHelper.pollLogForWarmInstance(
              eventLogId,
              TimeUnit.SECONDS.toMillis(COLD_START_POLL_INTERVAL_SECONDS),
              TimeUnit.MINUTES.toMillis(COLD_START_MAX_POLLING_MINUTES));
        } catch (ColdStartTimeoutExceededException ex) {
          // Running out of time is only logged. The details are still returned from the log
          // fetched earlier.
          LOGGER.error("Maximum cold start wait time exceeded", ex);
        }
      }
    }

    // To be null unless we have a log that we wish to derive details from.
    Double averageCaseDuration = null;
    Double medianCaseDuration = null;
    Long numberOfCases = null;
    Long numberOfEvents = null;
    if (log != null) {
      // A log without statistics leaves all four figures null.
      LogStatisticsV3 stats = log.getLogStatistic();
      if (stats != null) {
        averageCaseDuration = stats.getAvgTraceDuration();
        medianCaseDuration = stats.getMedianTraceDuration();
        numberOfCases = stats.getNumTraces();
        numberOfEvents = stats.getNumEvents();
      }
    }

    return getLogDetails(
        eventLogId, averageCaseDuration, medianCaseDuration, numberOfCases, numberOfEvents);
  }

  /**
   * Counts six client error codes, each with its own counter. Any other code adds nothing here
   * beyond the caller's general error count.
   */
  private void recordProcessMiningClientExceptionPrometheusMetrics(ProcessMiningClientException e) {
    final ProcessMiningClientErrorCode errorCode = e.getErrorCode();
    if (ProcessMiningClientErrorCode.FAILED_TO_COMMUNICATE_WITH_SERVER.equals(errorCode)) {
      metricsCollector.incFailedToCommunicateWithServerCount();
    } else if (ProcessMiningClientErrorCode.INVALID_CREDENTIALS.equals(errorCode)) {
      metricsCollector.incInvalidCredentialsExceptionCount();
    } else if (ProcessMiningClientErrorCode.BAD_REQUEST.equals(errorCode)) {
      metricsCollector.incBadRequestExceptionCount();
    } else if (ProcessMiningClientErrorCode.GATEWAY_TIMEOUT.equals(errorCode)) {
      metricsCollector.incGatewayTimeoutExceptionCount();
    } else if (ProcessMiningClientErrorCode.RESOURCE_NOT_FOUND.equals(errorCode)) {
      metricsCollector.incResourceNotFoundExceptionCount();
    } else if (ProcessMiningClientErrorCode.SEMANTIC_RESPONSE_ERROR.equals(errorCode)) {
      metricsCollector.incSemanticResponseExceptionCount();
    }
  }
}
