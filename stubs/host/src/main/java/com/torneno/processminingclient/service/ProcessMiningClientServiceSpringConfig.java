// Stand-in for the host platform's ProcessMiningClientServiceSpringConfig: empty, the client comes from ProcessMiningClientSpringConfig.
package com.torneno.processminingclient.service;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessMiningClientServiceSpringConfig {}
