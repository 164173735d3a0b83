// Stand-in for the host platform's suite configuration: service context, process-HQ subject and settings.
package com.torneno.suite;

import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SuiteSpringConfig {
  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return ServiceContext::new;
  }

  @Bean
  public RecordingPhqActionObserverSubject phqActionObserverSubject() {
    return new RecordingPhqActionObserverSubject();
  }

  @Bean
  public SettableProcessHqConfiguration processHqConfiguration() {
    return new SettableProcessHqConfiguration();
  }
}
