// Stand-in for the host platform's Kafka topic manager: publishes messages to topics and registers queue consumers.
package com.appian.kafka;

import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

public interface KafkaTopicManager {

  <T> void sendMessage(T message, String topicName) throws Exception;

  <T> void registerQueueConsumer(
      String topic,
      String queue,
      int maxBatchSize,
      LongSupplier highWaterMarkQueueSize,
      DoubleSupplier highWaterMarkTimeSec,
      KafkaMetricsCollector metricsCollector,
      KafkaConsumerProcessor<T> processor,
      String consumerGroup);
}
