/*
 * Holds the Prometheus metrics for async mining job Kafka processing in one shared instance,
 * exposed through the static constant because the constructor is private. Every metric carries a
 * topic label, so each call names the topic it records for: consumer recreations are counted,
 * processing latency goes to a histogram, and the current processing time and pending queue size
 * are gauges overwritten on each call.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.appian.kafka.KafkaMetricsCollector;
import com.torneno.common.monitoring.Stopwatch;
import com.torneno.monitoring.prometheus.common.ServiceMetricsCollector;

import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

import java.util.concurrent.TimeUnit;

public final class AsyncMiningJobMetricsCollector extends ServiceMetricsCollector implements KafkaMetricsCollector {

    private static final String SUBSYSTEM = "async_mining_job_";
    private static final String TOPIC_NAME_LABEL = "topic";
    /**
     * Bucket bounds are in seconds, matching the values observed by recordLatency.
     */
    private static final double[] LATENCY_BUCKETS = {1.0, 5.0, 10.0, 60.0};

    private final Gauge numberOfKafkaConsumerCreations = buildGauge("recreation_count",
            "Number of recreations of the" + AsyncMiningJobPollerConsumer.class.getName() + "kafka consumer",
            TOPIC_NAME_LABEL);
    private final Histogram processingLatency = buildHistogram("latency_seconds",
            "Latency of processing a Async Mining Job Message (seconds)",
            LATENCY_BUCKETS, TOPIC_NAME_LABEL);
    private final Gauge currentProcessingTime = buildGauge("current_time_spent_processing",
            "Measures time spent processing current message (seconds)", TOPIC_NAME_LABEL);
    private final Gauge pendingQueueCount = buildGauge("message_count_in_queue",
            "Number of unprocessed messages in queue", TOPIC_NAME_LABEL);

    public static final AsyncMiningJobMetricsCollector ASYNC_MINING_JOB_METRICS_COLLECTOR = new AsyncMiningJobMetricsCollector();
    private AsyncMiningJobMetricsCollector () {
        super(SUBSYSTEM);
    }

    public void incrementConsumerRecreation(String topicName){
        numberOfKafkaConsumerCreations.labels(topicName).inc();
    }

    public double recordLatency(Stopwatch stopwatch, String topicName) {
        final long timeInMilliseconds = stopwatch.measureMillis();
        // TimeUnit conversion truncates to whole seconds, so 2999 ms becomes 2.0 and anything
        // under 1000 ms becomes 0.0.
        final double timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);
        processingLatency.labels(topicName).observe(timeInSeconds);
        return timeInSeconds;
    }

    public double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String topicName) {
        final long timeInMilliseconds = stopwatch.measureMillis();
        final double timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);
        // Setting replaces the previous value, so the gauge shows only the most recently measured
        // message.
        currentProcessingTime.labels(topicName).set(timeInSeconds);
        return timeInSeconds;
    }

    public void recordNumberInQueueMetric(long numberInQueue, String topicName) {
        // The long count is set as the gauge value, replacing the last one.
        pendingQueueCount.labels(topicName).set(numberInQueue);
    }
}
