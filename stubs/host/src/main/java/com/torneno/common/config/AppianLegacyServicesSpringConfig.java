// Stand-in for the host platform's legacy services configuration: content and application services.
package com.torneno.common.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianLegacyServicesSpringConfig {
  @Bean
  public InMemoryContentService inMemoryContentService() {
    return new InMemoryContentService();
  }

  @Bean
  public LegacyServiceProvider legacyServiceProvider(InMemoryContentService contentService) {
    return () -> contentService;
  }

  @Bean
  public InMemoryApplicationService applicationService() {
    return new InMemoryApplicationService();
  }
}
