// Stand-in for the host platform's design-object index configuration.
package com.torneno.ix.spring;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IxSpringConfig {
  @Bean
  public InMemoryDesignObjectSearchService designObjectSearchService() {
    return new InMemoryDesignObjectSearchService();
  }
}
