// Stand-in for the Kafka broker and consumer runtime: per-topic in-memory queues of encoded messages, delivered in batches to the registered consumers.
package com.appian.kafka;

import com.torneno.common.monitoring.Stopwatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Messages are encoded with the handler of the RegisteredKafkaTopic bean of the same name. A single
 * daemon thread, started when the owning context has refreshed, delivers one batch at a time;
 * without a context, tests deliver with pumpOnce.
 */
public class InMemoryKafkaTopicManager
    implements KafkaTopicManager, ApplicationContextAware, ApplicationListener<ApplicationContextEvent>, DisposableBean {

  private static final Logger LOG = LoggerFactory.getLogger(InMemoryKafkaTopicManager.class);
  /** Attempts of one batch before it is dead-lettered. */
  static final int MAX_ATTEMPTS = 3;
  private static final long IDLE_WAIT_MS = 200;

  private record Consumer<T>(int maxBatchSize, KafkaMetricsCollector collector, KafkaConsumerProcessor<T> processor) {
  }

  private final Map<String, KafkaMessageHandler<?>> handlers = new ConcurrentHashMap<>();
  private final Map<String, Queue<byte[]>> queues = new ConcurrentHashMap<>();
  private final Map<String, Consumer<?>> consumers = new ConcurrentHashMap<>();
  private final Object deliveryLock = new Object();
  private final Object signal = new Object();
  private ApplicationContext applicationContext;
  private volatile boolean running;
  private Thread deliveryThread;

  /** Topics given here are known without a Spring context (tests). */
  public InMemoryKafkaTopicManager(RegisteredKafkaTopic<?>... topics) {
    for (RegisteredKafkaTopic<?> topic : topics) {
      handlers.put(topic.getTopicName(), topic.getMessageHandler());
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> void sendMessage(T message, String topicName) throws Exception {
    byte[] value = ((KafkaMessageHandler<T>) handlerFor(topicName)).toKafkaMessageValue(message);
    queue(topicName).add(value);
    synchronized (signal) {
      signal.notifyAll();
    }
  }

  @Override
  public <T> void registerQueueConsumer(String topic, String queue, int maxBatchSize,
      LongSupplier highWaterMarkQueueSize, DoubleSupplier highWaterMarkTimeSec,
      KafkaMetricsCollector metricsCollector, KafkaConsumerProcessor<T> processor, String consumerGroup) {
    consumers.put(topic, new Consumer<>(Math.max(1, maxBatchSize), metricsCollector, processor));
  }

  /** Number of encoded messages waiting on the topic. */
  public int getQueueSize(String topicName) {
    return queue(topicName).size();
  }

  /** Topics that have a registered consumer. */
  public Set<String> getConsumedTopics() {
    return Set.copyOf(consumers.keySet());
  }

  /**
   * Delivers one batch of the topic to its consumer synchronously and returns the count the consumer
   * reports as handled (0 when the queue is empty; 0 also when the batch was dead-lettered).
   */
  public int pumpOnce(String topicName) {
    synchronized (deliveryLock) {
      Consumer<?> consumer = consumers.get(topicName);
      if (consumer == null) {
        throw new IllegalStateException("No consumer registered for topic " + topicName);
      }
      return deliver(topicName, consumer);
    }
  }

  @SuppressWarnings("unchecked")
  private <T> int deliver(String topicName, Consumer<T> consumer) {
    Queue<byte[]> queue = queue(topicName);
    KafkaMessageHandler<T> handler = (KafkaMessageHandler<T>) handlerFor(topicName);
    List<T> batch = new ArrayList<>();
    byte[] value;
    while (batch.size() < consumer.maxBatchSize() && (value = queue.poll()) != null) {
      try {
        batch.add(handler.fromKafkaMessageValue(value));
      } catch (Exception e) {
        LOG.error("Dropping a message of topic {} that could not be decoded", topicName, e);
      }
    }
    if (batch.isEmpty()) {
      return 0;
    }
    KafkaMetricsCollector collector = consumer.collector();
    if (collector != null) {
      collector.recordNumberInQueueMetric(queue.size(), topicName);
    }
    Stopwatch stopwatch = new Stopwatch();
    for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
      try {
        int handled = consumer.processor().processMessages(batch);
        if (collector != null) {
          collector.recordLatency(stopwatch, topicName);
        }
        return handled;
      } catch (RuntimeException e) {
        LOG.warn("Attempt {} of {} to process a batch of topic {} failed", attempt, MAX_ATTEMPTS, topicName, e);
      }
    }
    consumer.processor().onDeadLetteringDataItems(batch);
    return 0;
  }

  private KafkaMessageHandler<?> handlerFor(String topicName) {
    KafkaMessageHandler<?> handler = handlers.get(topicName);
    if (handler == null && applicationContext != null) {
      // Collected lazily: the topic beans may not exist yet while the context is being built.
      for (RegisteredKafkaTopic<?> topic : applicationContext.getBeansOfType(RegisteredKafkaTopic.class).values()) {
        handlers.putIfAbsent(topic.getTopicName(), topic.getMessageHandler());
      }
      handler = handlers.get(topicName);
    }
    if (handler == null) {
      throw new IllegalStateException("No RegisteredKafkaTopic named " + topicName);
    }
    return handler;
  }

  private Queue<byte[]> queue(String topicName) {
    return queues.computeIfAbsent(topicName, t -> new ConcurrentLinkedQueue<>());
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  @Override
  public void onApplicationEvent(ApplicationContextEvent event) {
    if (event.getApplicationContext() != applicationContext) {
      return;
    }
    if (event instanceof ContextRefreshedEvent) {
      start();
    } else if (event instanceof ContextClosedEvent) {
      stop();
    }
  }

  @Override
  public void destroy() {
    stop();
  }

  /** Consumers registered while their beans were built are complete once the context has refreshed. */
  private synchronized void start() {
    if (deliveryThread != null) {
      return;
    }
    running = true;
    deliveryThread = new Thread(this::deliveryLoop, "in-memory-kafka-delivery");
    deliveryThread.setDaemon(true);
    deliveryThread.start();
  }

  private synchronized void stop() {
    if (deliveryThread == null) {
      return;
    }
    running = false;
    deliveryThread.interrupt();
    try {
      deliveryThread.join(5000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    deliveryThread = null;
  }

  private void deliveryLoop() {
    while (running) {
      boolean idle = true;
      for (Map.Entry<String, Consumer<?>> entry : consumers.entrySet()) {
        if (running && !queue(entry.getKey()).isEmpty()) {
          idle = false;
          try {
            synchronized (deliveryLock) {
              deliver(entry.getKey(), entry.getValue());
            }
          } catch (RuntimeException e) {
            LOG.error("Delivery on topic {} failed", entry.getKey(), e);
          }
        }
      }
      if (idle) {
        synchronized (signal) {
          try {
            if (running) {
              signal.wait(IDLE_WAIT_MS);
            }
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }
  }
}
