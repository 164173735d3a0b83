// Stand-in for the host platform's Kafka queue consumer: handles delivered batches of decoded messages.
package com.appian.kafka;

import java.util.List;

public interface KafkaConsumerProcessor<T> {

  /** Returns the number of messages handled. */
  int processMessages(List<T> messages);

  /** Called with a batch that kept failing and is dropped from the queue. */
  void onDeadLetteringDataItems(List<T> dataItems);

  Class<T> getSupportedMessageType();
}
