// Stand-in for the host platform's Kafka message codec: turns a message into the record value bytes and back.
package com.appian.kafka;

public interface KafkaMessageHandler<T> {

  byte[] toKafkaMessageValue(T message) throws Exception;

  T fromKafkaMessageValue(byte[] value) throws Exception;
}
