// Stand-in for the host platform's ProcessMiningServiceHandlerSpringConfig: the credential factory and the log query handler.
package com.torneno.processmining.serviceHandler;

import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.FakeProcessMiningServer;
import com.torneno.processminingclient.ProcessMiningClientSpringConfig;
import com.torneno.processminingclient.ProcessMiningCredential;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(ProcessMiningClientSpringConfig.class)
public class ProcessMiningServiceHandlerSpringConfig {
  @Bean
  public ProcessMiningCredentialFactory processMiningCredentialFactory() {
    return ProcessMiningCredential::new;
  }

  /** Event classes = the distinct ACTION values of a log held by the fake server; not held: no success. */
  @Bean
  public MiningRequestServiceHandler miningRequestServiceHandler(FakeProcessMiningServer server) {
    return (logId, filters) -> {
      String[] eventClasses = server.eventClasses(logId);
      return new ProcessMiningClientResult(eventClasses != null, eventClasses);
    };
  }
}
