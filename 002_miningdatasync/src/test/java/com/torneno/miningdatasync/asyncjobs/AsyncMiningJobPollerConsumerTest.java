/*
 * Drives the Kafka poller consumer directly against the fake Process Mining server. Each delivery
 * builds a private in-memory Kafka and a consumer from the shared context's beans, sends one
 * polling message and pumps it once. A manager subclass records re-enqueued messages and an
 * observer records finished jobs, so tests check which job reports resume the load, which are
 * polled again and which mark the process failed; the last test checks the message codec.
 */
package com.torneno.miningdatasync.asyncjobs;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.createProcess;
import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.ASYNC_JOB_ID;
import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.LOG_ID;
import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.NUM_ACTIVITIES;
import static com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders.PROCESS_ID;
import static com.torneno.processminingclient.generated.model.ImportJobReport.StatusEnum.COMPLETED;
import static com.torneno.processminingclient.generated.model.ImportJobReport.StatusEnum.DISCARDED;
import static com.torneno.processminingclient.generated.model.ImportJobReport.StatusEnum.RUNNING;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.kafka.InMemoryKafkaTopicManager;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.metrics.ProcessInsightsDataMetricLogger;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.FakeProcessMiningServer;
import com.torneno.processminingclient.generated.model.ImportJobReport;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

// J10: asynchronous uploads are polled through Kafka until the job ends (the loads of the other tests take this
// path through the started program: async uploads are on by default).
class AsyncMiningJobPollerConsumerTest {

  private static final String TOPIC = AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME;

  private final FakeProcessMiningServer server = bean(FakeProcessMiningServer.class);
  private final MiningProcessService service = bean(MiningProcessService.class);
  /**
   * Filled by the manager subclass in deliver with each message the consumer puts back on the
   * topic.
   */
  private final List<AsyncMiningJobPollingMessage> requeued = new ArrayList<>();
  private final List<Object[]> finished = new ArrayList<>();
  /**
   * Not final: the consumer calls it through a lambda that reads this field on every call, so a
   * test can swap it after the consumer exists.
   */
  private AsyncMiningJobObserver observer = (info, start, logId) -> finished.add(new Object[] {info, start, logId});
  private InMemoryKafkaTopicManager kafka;

  /** Delivers the message once to a consumer on the context's beans, through a Kafka of its own. */
  private void deliver(AsyncMiningJobPollingMessage message) throws Exception {
    // A fresh Kafka for each delivery keeps queue sizes local to one poll.
    kafka = new InMemoryKafkaTopicManager(new AsyncMiningJobTopic(new AsyncMiningJobMessageHandler()));
    AsyncMiningJobManager manager = new AsyncMiningJobManager(kafka) {
      @Override
      public void reEnqueueMiningJobMessage(AsyncMiningJobPollingMessage again) {
        requeued.add(again);
        super.reEnqueueMiningJobMessage(again);
      }
    };
    new AsyncMiningJobPollerConsumer(bean(SecurityEscalator.class), service,
        List.of((info, start, logId) -> observer.onAsyncJobFinished(info, start, logId)), server,
        bean(ProcessMiningCredentialFactory.class), kafka, bean(AsyncMiningJobKafkaConfiguration.class), manager,
        bean(AsyncMiningJobTimeoutConfig.class), bean(ProcessInsightsDataMetricLogger.class),
        bean(FeatureToggleClient.class));
    kafka.sendMessage(message, TOPIC);
    // Exactly one message is consumed; anything the consumer re-enqueues stays queued for the
    // assertions.
    assertEquals(1, kafka.pumpOnce(TOPIC));
  }

  private static AsyncMiningJobPollingMessage.Builder message(String jobId, long processId, boolean forUpdate, long startMs) {
    // Messages carry audit user u-1 and no custom-field request; the metrics map is a mutable
    // HashMap because the consumer adds entries to it.
    return new AsyncMiningJobPollingMessage.Builder().withAsyncUploadJobStartTs(startMs).withAsyncMiningJobPollingInfo(
        new AsyncMiningJobPollingInfo(jobId, processId, forUpdate, "u-1", null, new HashMap<>(Map.of(PROCESS_ID, processId))));
  }

  private void poll(String jobId, long processId, boolean forUpdate, long startMs) throws Exception {
    deliver(message(jobId, processId, forUpdate, startMs).build());
  }

  private static MiningProcessError error(Long id) {
    return new MiningProcessErrorSerializer().fromJson(HostFixture.process(id).getMostRecentErrorJson());
  }

  @Test
  void completedJobResumesTheLoad() throws Exception {
    Long id = createProcess(ADMINISTRATOR, "h8b completed");
    // The fake server answers this job id with a completed report carrying LOG-1.
    server.scriptJobReports("h8b-job-1", new ImportJobReport().status(COMPLETED).logId("LOG-1"));
    long start = System.currentTimeMillis() - 1000;
    poll("h8b-job-1", id, false, start);
    AsyncMiningJobPollingInfo info = (AsyncMiningJobPollingInfo) finished.get(0)[0];
    // The observer gets the polling info, the start timestamp as a Date and the log id from the
    // report.
    assertEquals(List.of("h8b-job-1", new Date(start), "LOG-1"),
        List.of(info.asyncMiningJobId(), finished.get(0)[1], finished.get(0)[2]));
    // the metrics row is written from this map
    assertEquals(Map.of(PROCESS_ID, id, ASYNC_JOB_ID, "h8b-job-1", LOG_ID, "LOG-1"), info.metricsMap());
    assertEquals(0, kafka.getQueueSize(TOPIC));

    // the process was deleted while its job ran: the message is dropped (d9)
    as(ADMINISTRATOR, () -> {
      service.delete(id);
      return null;
    });
    // The same completed report for a deleted process neither resumes nor re-enqueues.
    poll("h8b-job-1", id, false, start);
    assertEquals(1, finished.size());
    assertTrue(requeued.isEmpty());
  }

  @Test
  void runningOrUnknownStatusIsPolledAgain() throws Exception {
    server.scriptJobReports("h8b-job-2", new ImportJobReport().status(RUNNING));
    long before = System.currentTimeMillis();
    // A running job goes back on the topic with its last poll time set at or after this poll and
    // no retry counted.
    poll("h8b-job-2", 0L, false, before - 1000);
    assertEquals(1, kafka.getQueueSize(TOPIC));
    assertTrue(requeued.get(0).getLastPollingTs() >= before);
    assertEquals(0, requeued.get(0).getNumOfRetriesAfterExceptions());

    // a report without a status counts as still running, not as a failure (d5)
    server.scriptJobReports("h8b-job-2", new ImportJobReport());
    requeued.clear();
    // An empty report is handled like RUNNING: re-enqueued with the retry counter still at 0.
    poll("h8b-job-2", 0L, false, before - 1000);
    assertEquals(0, requeued.get(0).getNumOfRetriesAfterExceptions());

    // a message Kafka does not take is not lost silently: the sender sees the failure
    AsyncMiningJobManager noTopic = new AsyncMiningJobManager(new InMemoryKafkaTopicManager());
    // This manager's Kafka has no topic registered, so re-enqueue throws.
    assertThrows(IllegalStateException.class, () -> noTopic.reEnqueueMiningJobMessage(requeued.get(0)));
  }

  @Test
  void endedJobsMarkTheProcessFailed() throws Exception {
    long now = System.currentTimeMillis();
    Long id = createProcess(ADMINISTRATOR, "h8b failures");
    MiningProcessError createFailure = new MiningProcessError(ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE);
    // a create job whose resumption fails is a create failure (d8)
    server.scriptJobReports("h8b-job-3", new ImportJobReport().status(COMPLETED).logId("LOG-3"));
    AsyncMiningJobObserver recorder = observer;
    // The observer now throws, so resuming the completed create job fails.
    observer = (info, start, logId) -> {
      throw new IllegalStateException("resume failed");
    };
    poll("h8b-job-3", id, false, now);
    assertEquals(MiningSyncStatus.SYNC_FAILED, HostFixture.awaitSync(id).getSyncStatus());
    // The failing user is taken from the message's audit user u-1.
    assertEquals("u-1", HostFixture.process(id).getFailedUpdateByUserUuid());
    assertEquals(createFailure, error(id));
    // a completion seen for a process no longer in progress resumes nothing
    observer = recorder;
    // Nothing is recorded: the process is SYNC_FAILED now, and the throwing observer added nothing
    // before.
    poll("h8b-job-3", id, false, now);
    assertTrue(finished.isEmpty());

    // a discarded update job without an error list (d10)
    server.scriptJobReports("h8b-job-4", new ImportJobReport().status(DISCARDED).errors(null));
    // DISCARDED with a null error list on an update job gives the generic update failure and no
    // re-enqueue.
    poll("h8b-job-4", id, true, now);
    assertEquals(new MiningProcessError(ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE), error(id));
    assertTrue(requeued.isEmpty());
    // a create job whose polls keep failing (d8)
    deliver(message("h8b-unknown-job", id, false, now).withNumOfRetriesAfterExceptions(10).build());
    assertEquals(createFailure, error(id));
    assertTrue(requeued.isEmpty());

    // A start seven hours back gives the polling-timeout error; the stored JSON is compared
    // literally, with its single arg "6".
    poll("h8b-job-5", id, false, now - TimeUnit.HOURS.toMillis(7));
    assertEquals("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\""
        + ErrorCode.MINING_PROCESS_POLLING_TIMEOUT_FAILURE.getCode() + "\",[\"6\"]]]", HostFixture.process(id).getMostRecentErrorJson());
    // An empty error list ends the same way as a null one, here as the generic create failure.
    server.scriptJobReports("h8b-job-6", new ImportJobReport().status(DISCARDED).errors(new ArrayList<>()));
    poll("h8b-job-6", id, false, now);
    assertEquals(createFailure, error(id));
  }

  @Test
  void messageSurvivesTheKafkaCodec() throws Exception {
    // NUM_ACTIVITIES goes in as the Integer 3.
    Map<ProcessInsightsLoggerHeaders, Object> metrics = new HashMap<>(Map.of(PROCESS_ID, 1L, NUM_ACTIVITIES, 3));
    AsyncMiningJobMessageHandler codec = new AsyncMiningJobMessageHandler();
    AsyncMiningJobPollingMessage back = codec.fromKafkaMessageValue(codec.toKafkaMessageValue(new AsyncMiningJobPollingMessage
        .Builder().withAsyncMiningJobPollingInfo(new AsyncMiningJobPollingInfo("job-1", 1L, true, "u-1", "{cf}", metrics))
        .withAsyncUploadJobStartTs(1000L).withLastPollingTs(2000L).build()));
    // After the round trip the count comes back as the Long 3L, while every other part of the info
    // compares equal.
    assertEquals(new AsyncMiningJobPollingInfo("job-1", 1L, true, "u-1", "{cf}", Map.of(PROCESS_ID, 1L, NUM_ACTIVITIES, 3L)),
        back.getAsyncMiningJobPollingInfo());
    assertEquals(2000L, back.getLastPollingTs());
  }
}
