/*
 * Wires the mining process error handling beans: five sanitizer beans, each pairing one error code
 * with one message resource key, and a MiningProcessErrorTransformerRegistry that receives the
 * sanitizers together with the mining process service. Importing MiningProcessServiceSpringConfig
 * puts the MiningProcessService bean into the same context.
 */
package com.torneno.miningdatasync.error;

import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@Import(MiningProcessServiceSpringConfig.class)
public class MiningProcessErrorSpringConfig {

  /**
   * Spring fills the list parameter with every MiningProcessErrorSanitizer bean in the context, so
   * a new sanitizer reaches the registry once it is declared as a bean here or in another imported
   * configuration.
   */
  @Bean
  public MiningProcessErrorTransformerRegistry miningProcessErrorTransformerRegistry(
      List<MiningProcessErrorSanitizer> miningProcessErrorSanitizerList,
      MiningProcessService miningProcessService
  ) {
    return new MiningProcessErrorTransformerRegistry(
        miningProcessErrorSanitizerList, miningProcessService);
  }

  @Bean
  public NoRecordDataSanitizer noRecordDataSanitizer() {
    return new NoRecordDataSanitizer();
  }

  @Bean
  public MissingCaseToEventRelationshipSanitizer missingCaseToEventRelationshipSanitizer() {
    return new MissingCaseToEventRelationshipSanitizer();
  }

  @Bean
  public TooManyCaseToEventRelationshipsSanitizer tooManyCaseToEventRelationshipsSanitizer() {
    return new TooManyCaseToEventRelationshipsSanitizer();
  }

  @Bean
  public WrongCaseFieldInCaseToEventRelationshipSanitizer
          wrongCaseFieldInCaseToEventRelationshipSanitizer() {
    return new WrongCaseFieldInCaseToEventRelationshipSanitizer();
  }

  @Bean
  public WrongEventFieldInCaseToEventRelationshipSanitizer
          wrongEventFieldInCaseToEventRelationshipSanitizer() {
    return new WrongEventFieldInCaseToEventRelationshipSanitizer();
  }
}
