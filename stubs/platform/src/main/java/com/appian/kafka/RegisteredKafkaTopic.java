// Stand-in for the host platform's topic registration: names a topic and the codec of its messages.
package com.appian.kafka;

public interface RegisteredKafkaTopic<T> {

  String getTopicName();

  KafkaMessageHandler<T> getMessageHandler();
}
