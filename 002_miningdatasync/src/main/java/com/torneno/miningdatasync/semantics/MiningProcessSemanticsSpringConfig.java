/*
 * Registers a single SemanticsUtils bean so the mining sync code can share one set of
 * semantic-type rules.
 */
package com.torneno.miningdatasync.semantics;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MiningProcessSemanticsSpringConfig {
  @Bean
  public SemanticsUtils semanticsUtils() {
    return new SemanticsUtils();
  }
}
