// Stand-in for the host platform's ad-hoc events generation configuration: the pipeline and the region settings.
package com.torneno.processinsightsgeneration.adhocevents;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessInsightsGenerationAdHocEventsSpringConfig {
  @Bean
  @Qualifier("AdHocEventsSuggestions")
  public InMemoryGenerationPipeline adHocEventsSuggestionsPipeline() {
    return new InMemoryGenerationPipeline();
  }

  /** The current region is one of the supported ones, so only the toggle and the AI setting gate suggestions. */
  @Bean
  @Qualifier("processInsightsGenerationConfiguration")
  public SettableRegionConfiguration processInsightsGenerationConfiguration() {
    return new SettableRegionConfiguration(List.of("us-east-1", "eu-central-1"), "us-east-1");
  }
}
