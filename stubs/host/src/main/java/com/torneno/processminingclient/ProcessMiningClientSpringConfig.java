// Stand-in for the host platform's ProcessMiningClientSpringConfig: provides the Process Mining client (the in-memory fake server).
package com.torneno.processminingclient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessMiningClientSpringConfig {
  @Bean
  public FakeProcessMiningServer processMiningClientService() {
    return new FakeProcessMiningServer();
  }
}
