/*
 * Publishes async mining job polling messages to a single Kafka topic through the injected topic
 * manager. New jobs enter through sendAsyncMiningJobPollingInfo, which wraps the polling info and
 * start date into a message, while reEnqueueMiningJobMessage sends an existing message again; both
 * end in sendMessageToKafka.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.appian.kafka.KafkaTopicManager;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncMiningJobManager {

    private final KafkaTopicManager kafkaTopicManager;
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncMiningJobManager.class);


    public AsyncMiningJobManager(KafkaTopicManager kafkaTopicManager) {
        this.kafkaTopicManager = kafkaTopicManager;
    }

    public void sendAsyncMiningJobPollingInfo(final AsyncMiningJobPollingInfo asyncMiningJobPollingInfo, final Date startDate){
        AsyncMiningJobPollingMessage pollMessage = new AsyncMiningJobPollingMessage.Builder()
                .withAsyncMiningJobPollingInfo(asyncMiningJobPollingInfo)
                .withAsyncUploadJobStartTs(startDate)
                .build();
        sendMessageToKafka(pollMessage);
    }

    public void reEnqueueMiningJobMessage(AsyncMiningJobPollingMessage pollMessage) {
        // With no topic manager the message is dropped after an error log and no exception reaches
        // the caller.
        if (kafkaTopicManager != null) {
            sendMessageToKafka(pollMessage);
        } else {
            LOGGER.error("Kafka Topic Manager is null. Cannot send messages!");
        }
    }

    /**
     * Send failures are logged and rethrown, so callers learn that the message was not sent.
     */
    private void sendMessageToKafka(AsyncMiningJobPollingMessage pollMessage) {
        try {
            kafkaTopicManager.sendMessage(pollMessage, AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME);
        } catch (Exception e) {
            LOGGER.error("There was an exception in sending a message to the {}", AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME, e);
            // Wrapping in IllegalStateException keeps the original exception as the cause while
            // letting callers avoid a checked exception.
            throw new IllegalStateException("Failed to send a message to " + AsyncMiningJobTopic.ASYNC_MINING_JOB_TOPIC_NAME, e);
        }
    }

}
