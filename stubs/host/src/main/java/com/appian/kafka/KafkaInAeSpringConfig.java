// Stand-in for the host platform's Kafka configuration: provides the in-memory KafkaTopicManager.
package com.appian.kafka;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaInAeSpringConfig {

  @Bean
  public InMemoryKafkaTopicManager kafkaTopicManager() {
    return new InMemoryKafkaTopicManager();
  }
}
