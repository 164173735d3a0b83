// Stand-in for the host platform's Kafka consumer metrics hook: receives queue size and processing latency per topic.
package com.appian.kafka;

import com.torneno.common.monitoring.Stopwatch;

public interface KafkaMetricsCollector {

  void incrementConsumerRecreation(String topicName);

  double recordLatency(Stopwatch stopwatch, String topicName);

  double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String topicName);

  void recordNumberInQueueMetric(long numberInQueue, String topicName);
}
