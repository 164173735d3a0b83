/*
 * Polls a process-mining server for the status of asynchronous import jobs, one Kafka message at a
 * time, and drives each job's mining process to completion or failure. processMessages runs
 * everything as admin. For each message it checks the overall timeout, sleeps until at least 30
 * seconds have passed since the previous poll, then fetches the job report. A running job's
 * message is handed back to asyncMiningJobManager. A COMPLETED job triggers the observers, and a
 * DISCARDED job marks the process failed. Any exception is routed to handleRedelivery, which
 * counts retries on the message itself. The message object carries the start time, last-poll time
 * and retry count between polls, and its metrics map is filled in and logged when a job ends.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.metrics.ProcessInsightsDataMetricLogger;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.generated.model.ImportJobReport;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncMiningJobPollerConsumer implements KafkaConsumerProcessor<AsyncMiningJobPollingMessage> {

  /**
   * A message is failed once its incremented retry count exceeds this value. With the value 10,
   * that happens on the 11th exception.
   */
  protected static final int MAX_NUMBER_RETRIES_AFTER_EXCEPTIONS = 10;

  private static final int MIN_WAIT_DURATION = 30;
  /**
   * This is 30 s, or 30,000 ms: the minimum gap between two polls of the same message, enforced in
   * getSleepPeriod.
   */
  private static final long MIN_WAITING_TIME_MS = TimeUnit.SECONDS.toMillis(MIN_WAIT_DURATION);
  /**
   * Passed as the queue's batch size. handleRedelivery acts only on the first message of a batch.
   */
  private static final int MAX_ALLOWED_BATCH_SIZE = 1;
  private static final String CONSUMER_GROUP = "ASYNC_MINING_JOB_GROUP";
  private static final Logger LOGGER = LoggerFactory.getLogger(AsyncMiningJobPollerConsumer.class);
  /**
   * Only these two statuses end polling. A null status or any other status means the message is
   * re-enqueued.
   */
  private static final Set<ImportJobReport.StatusEnum> TERMINAL_JOB_STATUSES = Set.of(
      ImportJobReport.StatusEnum.COMPLETED, ImportJobReport.StatusEnum.DISCARDED);

  private final SecurityEscalator securityEscalator;
  private final MiningProcessService miningProcessService;
  private final List<AsyncMiningJobObserver> asyncMiningJobObservers;
  private final ProcessMiningClientService processMiningClientService;
  private final ProcessMiningCredentialFactory processMiningCredentialFactory;
  private final AsyncMiningJobManager asyncMiningJobManager;
  private final AsyncMiningJobTimeoutConfig asyncMiningJobTimeoutConfig;
  private final ProcessInsightsDataMetricLogger processInsightsDataMetricLogger;
  private final FeatureToggleClient featureToggleClient;

  public AsyncMiningJobPollerConsumer(
      SecurityEscalator securityEscalator,
      MiningProcessService miningProcessService,
      List<AsyncMiningJobObserver> asyncMiningJobObservers,
      ProcessMiningClientService processMiningClientService,
      ProcessMiningCredentialFactory processMiningCredentialFactory,
      KafkaTopicManager kafkaTopicManager,
      AsyncMiningJobKafkaConfiguration miningJobConfiguration,
      AsyncMiningJobManager asyncMiningJobManager,
      AsyncMiningJobTimeoutConfig asyncMiningJobTimeoutConfig,
      ProcessInsightsDataMetricLogger processInsightsDataMetricLogger,
      FeatureToggleClient featureToggleClient
  ) {
    this.securityEscalator = securityEscalator;
    this.miningProcessService = miningProcessService;
    this.asyncMiningJobObservers = asyncMiningJobObservers;
    this.processMiningClientService = processMiningClientService;
    this.processMiningCredentialFactory = processMiningCredentialFactory;
    this.asyncMiningJobManager = asyncMiningJobManager;
    this.asyncMiningJobTimeoutConfig = asyncMiningJobTimeoutConfig;
    // Registers this instance as the topic's consumer under CONSUMER_GROUP. The high-water-mark
    // limits are passed as method references, so each read goes back to miningJobConfiguration.
    kafkaTopicManager.registerQueueConsumer(
        AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME,
        AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME,
        MAX_ALLOWED_BATCH_SIZE,
        miningJobConfiguration::getHighWaterMarkQueueSize,
        miningJobConfiguration::getHighWaterMarkTimeSec,
        AsyncMiningJobMetricsCollector.ASYNC_MINING_JOB_METRICS_COLLECTOR,
        this,
        CONSUMER_GROUP);
    this.processInsightsDataMetricLogger = processInsightsDataMetricLogger;
    this.featureToggleClient = featureToggleClient;
  }


  /***
   * Polls the mining server for each message as admin. If any step throws, handleRedelivery decides,
   * based on the configured timeout and the number of retries after exceptions, whether to re-enqueue
   * the message or mark the mining process as failed.
   */
  @Override
  public int processMessages(List<AsyncMiningJobPollingMessage> messages) {
    writeToDebugLogIfEnabled(() -> "processMessages() was called with " + messages.size() + " message(s)");

    // The timeout is read once per call, so the normal path and the redelivery path judge the same
    // message against the same number of hours.
    final long timeoutHours = asyncMiningJobTimeoutConfig.getTimeout();
    writeToDebugLogIfEnabled(() -> "The job timeout is configured to " + timeoutHours + " hour(s)");

    try {
      return securityEscalator.runAsAdmin(() -> processMessagesAsAdmin(messages, timeoutHours));
    } catch (Exception e) {
      // Any exception from the admin run is caught here, including an interrupted sleep, a client
      // failure, or the RuntimeException thrown out of the observer loop. The retry decision then
      // also runs as admin. Both paths return messages.size().
      return securityEscalator.runAsAdmin(() -> handleRedelivery(messages, e, timeoutHours));
    }
  }

  @Override
  public void onDeadLetteringDataItems(final List<AsyncMiningJobPollingMessage> dataItems) {
    // Only logs how many items were dead-lettered. No mining process is updated here.
    LOGGER.warn(
        "{}: Kafka failed to process messages and is committing {} messages to unblock the queue",
        this.getClass().getSimpleName(),
        dataItems.size());
  }

  @Override
  public Class<AsyncMiningJobPollingMessage> getSupportedMessageType() {
    return AsyncMiningJobPollingMessage.class;
  }

  /**
   * Decides the fate of a failed message in a fixed order: first the timeout, then the retry
   * limit, otherwise re-enqueue. Example with a 6 h timeout (21,600,000 ms): a job started 7 h ago
   * is marked failed whatever its retry count. A job started 1 h ago whose count becomes 11 is
   * also failed. With a count of 3 it is re-enqueued. An empty list does nothing and returns 0.
   */
  private int handleRedelivery(
      final List<AsyncMiningJobPollingMessage> messages,
      final Exception e,
      final long timeoutHours
  ) {
    long maxWaitingTimeMs = TimeUnit.HOURS.toMillis(timeoutHours);
    if (messages.stream().findFirst().isPresent()) {
      AsyncMiningJobPollingMessage pollingMessage = messages.get(0);
      // The count is raised before the checks, so the first exception already makes it 1 and the
      // re-enqueued message carries the new count.
      pollingMessage.incrementNumOfRetriesAfterExceptions();
      writeToDebugLogIfEnabled(() ->
          "Incrementing the number of retries after exception to " + pollingMessage.getNumOfRetriesAfterExceptions());
      long timeStampDiff = getCurrentTimeMs() - pollingMessage.getAsyncUploadJobStartTs();
      if (timeStampDiff >= maxWaitingTimeMs) {
        LOGGER.error("{} has exceeded {} hour(s). We will not re-enqueue", pollingMessage.getMessageInformationForLogging(), timeoutHours,
            e);
        // setProcessAsFailedInRedelivery swallows its own errors, so a failed database update
        // cannot escape this catch path.
        setProcessAsFailedInRedelivery(pollingMessage);
      } else if (pollingMessage.getNumOfRetriesAfterExceptions() > MAX_NUMBER_RETRIES_AFTER_EXCEPTIONS) {
        LOGGER.error("{} has exceeded maximum number of retries: {}. We will not re-enqueue",
            pollingMessage.getMessageInformationForLogging(), MAX_NUMBER_RETRIES_AFTER_EXCEPTIONS, e);
        setProcessAsFailedInRedelivery(pollingMessage);
      } else {
        writeToDebugLogIfEnabled(() -> getExceptionString(e) + " Re-enqueueing message");
        asyncMiningJobManager.reEnqueueMiningJobMessage(pollingMessage);
      }
    }
    return messages.size();
  }

  /**
   * One timestamp taken before the loop serves the whole batch. The timeout check comes before any
   * sleep, so a timed-out job is never polled again. The break leaves any later messages unpolled,
   * while the method still reports the full batch size.
   */
  private int processMessagesAsAdmin(final List<AsyncMiningJobPollingMessage> messages, final long timeoutHours) throws Exception {
    long maxWaitingTimeMs = TimeUnit.HOURS.toMillis(timeoutHours);

    long currentTimestamp = getCurrentTimeMs();
    for (AsyncMiningJobPollingMessage message : messages) {
      long timeStampDiff = currentTimestamp - message.getAsyncUploadJobStartTs();
      // A message that has never been polled has lastPollingTs -1 from its builder. That makes the
      // gap huge, so the sleep is 0.
      long sleepPeriodInMs = getSleepPeriod(message.getLastPollingTs(), currentTimestamp);

      if (timeStampDiff >= maxWaitingTimeMs) {
        setMiningProcessAsFailed(message, new MiningProcessError(
            ErrorCode.MINING_PROCESS_POLLING_TIMEOUT_FAILURE,
            List.of(Long.toString(timeoutHours))
        ), currentTimestamp);
        LOGGER.error("Failed to sync {} as it has exceeded {} hour(s) timeout.", message.getMessageInformationForLogging(), timeoutHours);
        break;
      }

      if (sleepPeriodInMs > 0L) {
        writeToDebugLogIfEnabled(() -> message.getMessageInformationForLogging() + " has been polled before. " +
            "Putting to sleep for " + sleepPeriodInMs + " milliseconds!");
        // Blocks the consumer thread for up to 30 s. An interrupt throws out of the loop and lands
        // in handleRedelivery.
        Thread.sleep(sleepPeriodInMs);
      }

      pollMiningServerAndHandleStatus(message);

    }
    return messages.size();
  }


  private void pollMiningServerAndHandleStatus(final AsyncMiningJobPollingMessage message) throws Exception {
    writeToDebugLogIfEnabled(() -> message.getMessageInformationForLogging() + " is polling mining server");
    long currentTimestamp = getCurrentTimeMs();
    // The poll time is stored before the server call. If the call throws, the same message object
    // still reaches handleRedelivery with this updated time.
    message.setLastPollingTs(currentTimestamp);
    ImportJobReport jobReport = getJobReport(message);
    if (jobReport.getStatus() == null || !TERMINAL_JOB_STATUSES.contains(jobReport.getStatus())) {
      writeToDebugLogIfEnabled(() -> message.getMessageInformationForLogging() + " is still executing. Re-enqueuing the message");
      asyncMiningJobManager.reEnqueueMiningJobMessage(message);
    } else {
      handleTerminalStatus(jobReport, message, currentTimestamp);
    }
  }

  /**
   * Does nothing, and logs nothing, if the process no longer exists. Otherwise it marks the
   * process SYNC_FAILED with the given time, the audit user from the message and the serialized
   * error. After saving, it logs metrics with a null log id.
   */
  private void setMiningProcessAsFailed(
      final AsyncMiningJobPollingMessage message,
      final MiningProcessError miningProcessError,
      final long currentTimestamp
  ) throws AppianException {
    writeToDebugLogIfEnabled(() -> "Updating database to failed status");
    MiningProcess miningProcess = miningProcessService.getById(message.getAsyncMiningJobPollingInfo().miningProcessId());
    if (miningProcess == null) {
      return;
    }
    miningProcess.setSyncStatus(MiningSyncStatus.SYNC_FAILED);
    miningProcess.setFailedUpdateMs(currentTimestamp);
    miningProcess.setFailedUpdateByUserUuid(message.getAsyncMiningJobPollingInfo().userUuidForAudit());
    miningProcess.setMostRecentErrorJson((new MiningProcessErrorSerializer()).toJson(miningProcessError));
    miningProcessService.update(miningProcess);
    this.updateDataMetricMapWithJobAndLogID(message, null);

    LOGGER.error("Mining process update with id {} failed", miningProcess.getId());
  }


  private static long getCurrentTimeMs() {
    return System.currentTimeMillis();
  }

  private ImportJobReport getJobReport(final AsyncMiningJobPollingMessage message) throws Exception {
    // A credential is fetched afresh for every poll rather than kept on the consumer.
    ProcessMiningCredential processMiningCredential = processMiningCredentialFactory.getProcessMiningCredential();
    return processMiningClientService.getAsyncUploadLogJobStatus(
        processMiningCredential,
        message.getAsyncMiningJobPollingInfo().asyncMiningJobId()
    );
  }

  /**
   * COMPLETED runs the observers only while the process is still SYNC_IN_PROGRESS. DISCARDED logs
   * the server's errors and marks the process failed, using the update or create failure code
   * depending on isForUpdate.
   */
  private void handleTerminalStatus(
      final ImportJobReport jobReport,
      final AsyncMiningJobPollingMessage message,
      long currentTimestamp
  ) throws AppianException {
    if (ImportJobReport.StatusEnum.COMPLETED.equals(jobReport.getStatus())) {
      MiningProcess miningProcess = miningProcessService.getById(message.getAsyncMiningJobPollingInfo().miningProcessId());
      // A completed job whose process is deleted or no longer in progress is ignored, so observers
      // never run twice for the same completion.
      if (miningProcess == null || !MiningSyncStatus.SYNC_IN_PROGRESS.equals(miningProcess.getSyncStatus())) {
        writeToDebugLogIfEnabled(() ->
            "Mining Job inconsistency. " +
                "Queried mining async API for process ID " + message.getAsyncMiningJobPollingInfo().miningProcessId() +
                " which was already completed");
      } else {
        writeToDebugLogIfEnabled(() -> message.getMessageInformationForLogging()
            + " has successfully completed. Calling the observers to resume mining load work");
        String eventLogId = jobReport.getLogId();
        this.updateDataMetricMapWithJobAndLogID(message, eventLogId);
        // Observers run in list order. callObserver throws only when marking the process failed
        // itself fails. That error is wrapped so it can leave the lambda, which stops the
        // remaining observers and sends the message to handleRedelivery.
        asyncMiningJobObservers.forEach(
            observer -> {
              try {
                this.callObserver(observer, message, eventLogId);
              } catch (AppianException e) {
                LOGGER.error("There was an issue running the post processing observers", e);
                throw new RuntimeException(e);
              }
            }
        );
      }
    } else if (ImportJobReport.StatusEnum.DISCARDED.equals(jobReport.getStatus())) {
      writeToErrorLog(() -> message.getMessageInformationForLogging() +
          " finished with following status=" + jobReport.getStatus() + " and these errors: { " +
          getCommaSeparatedErrors(jobReport.getErrors()) + " }");
      ErrorCode errorCode = message.getAsyncMiningJobPollingInfo().isForUpdate() ?
          ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE : ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE;
      setMiningProcessAsFailed(message, new MiningProcessError(errorCode), currentTimestamp);
    }
  }

  /**
   * Writes the job id and log id into the map held by the message's polling info, so the entries
   * stay on that map. The failure path passes a null log id.
   */
  private void updateDataMetricMapWithJobAndLogID(final AsyncMiningJobPollingMessage message, String eventLogId) {
    Map<ProcessInsightsLoggerHeaders, Object> metricsMap = message.getAsyncMiningJobPollingInfo().metricsMap();
    metricsMap.put(ProcessInsightsLoggerHeaders.ASYNC_JOB_ID, message.getAsyncMiningJobPollingInfo().asyncMiningJobId());
    metricsMap.put(ProcessInsightsLoggerHeaders.LOG_ID, eventLogId);
    processInsightsDataMetricLogger.log(metricsMap);
  }

  private void callObserver(
      AsyncMiningJobObserver observer,
      AsyncMiningJobPollingMessage message,
      String eventLogId
  ) throws AppianException {
    try {
      // The job start time is handed to observers as a Date built from its epoch milliseconds.
      observer.onAsyncJobFinished(message.getAsyncMiningJobPollingInfo(), new Date(message.getAsyncUploadJobStartTs()), eventLogId);
    } catch (Exception e) {
      LOGGER.error("Failed to resume loading the Mining Process with event log id = {}", eventLogId, e);
      // An observer's exception marks the process failed but is not rethrown, so the following
      // observers still run.
      setMiningProcessAsFailed(
          message,
          new MiningProcessError(message.getAsyncMiningJobPollingInfo().isForUpdate() ?
              ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE : ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE),
          System.currentTimeMillis()
      );
    }
  }

  /**
   * Returns how long to wait so that polls are at least 30 s apart. Last polled 10 s ago: 30,000 -
   * 10,000 = 20,000 ms. Polled 45 s ago: the result is negative and clamps to 0.
   */
  private static long getSleepPeriod(final long lastPolledTs, final long currentTimestamp) {
    long calculatedValue = MIN_WAITING_TIME_MS - (currentTimestamp - lastPolledTs);
    return Math.max(0L, calculatedValue);
  }


  private static void writeToDebugLogIfEnabled(final Supplier<String> messageSupplier) {
    // The supplier is called only when debug is enabled, so the message string is not built
    // otherwise.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(messageSupplier.get());
    }
  }

  private static void writeToErrorLog(final Supplier<String> messageSupplier) {
    LOGGER.error(messageSupplier.get());
  }

  /**
   * Any exception is logged and dropped, so handleRedelivery always completes. The process keeps
   * whatever status it had before.
   */
  private void setProcessAsFailedInRedelivery(final AsyncMiningJobPollingMessage message) {
    try {
      setMiningProcessAsFailed(message, new MiningProcessError(message.getAsyncMiningJobPollingInfo().isForUpdate() ?
          ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE : ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE), System.currentTimeMillis());
    } catch (Exception e) {
      LOGGER.error(
          "We failed to set the mining process as failed for process ID {}." +
              " This process will be stuck. Contact your system admin to mark this process as failed.",
          message.getAsyncMiningJobPollingInfo().miningProcessId(),
          e
      );
    }
  }

  @NotNull
  private static String getExceptionString(final Exception e) {
    return "An exception " + e + " occurred when processing message.";
  }

  private static String getCommaSeparatedErrors(final List<Object> errors) {
    // Each element goes through String.valueOf, so null errors appear as "null"; a null list
    // gives an empty text.
    return errors == null ? "" : errors.stream().map(String::valueOf).collect(Collectors.joining(","));
  }

}
