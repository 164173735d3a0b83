// Stand-in for the host platform's feature toggle configuration: provides the FeatureToggleClient bean.
package com.torneno.features;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EngFeatureTogglesSpringConfig {
  @Bean
  public InMemoryFeatureToggleClient featureToggleClient() {
    return new InMemoryFeatureToggleClient();
  }
}
