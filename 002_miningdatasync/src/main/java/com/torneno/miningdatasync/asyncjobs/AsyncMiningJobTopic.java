/*
 * Declares the asyncMiningJob.poller.v1 topic to the Kafka library and pairs it with the injected
 * message handler. The poller registers itself under the same name constant, so both refer to one
 * topic.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.appian.kafka.KafkaMessageHandler;
import com.appian.kafka.RegisteredKafkaTopic;

public class AsyncMiningJobTopic implements RegisteredKafkaTopic<AsyncMiningJobPollingMessage> {

  public static final String ASYNC_MINING_JOB_TOPIC_NAME = "asyncMiningJob.poller.v1";

  private final AsyncMiningJobMessageHandler miningJobMessageHandler;

  public AsyncMiningJobTopic(AsyncMiningJobMessageHandler miningJobMessageHandler) {
    this.miningJobMessageHandler = miningJobMessageHandler;
  }

  @Override
  public String getTopicName() {
    return ASYNC_MINING_JOB_TOPIC_NAME;
  }

  @Override
  public KafkaMessageHandler<AsyncMiningJobPollingMessage> getMessageHandler() {
    return miningJobMessageHandler;
  }
}
