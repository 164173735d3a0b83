/*
 * Registers the provider registry and the mining data logger beans, drawing their dependencies
 * from the imported legacy-services, literal-reference, indexing and process-mining API
 * configurations.
 */
package com.torneno.miningdatasync.data;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.expr.LiteralObjectReferenceSpringConfig;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.ix.spring.IxSpringConfig;
import com.torneno.miningdatasync.service.MiningQueryWithMetricLogging;
import com.torneno.miningdatasync.service.ProcessMiningApiSpringConfig;
import com.torneno.suiteapi.applications.ApplicationService;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({AppianLegacyServicesSpringConfig.class, LiteralObjectReferenceSpringConfig.class, IxSpringConfig.class, ProcessMiningApiSpringConfig.class})
@Configuration
public class MiningDataSyncDataSpringConfig {

  // Spring injects the MiningDataProviderFactory beans in the context. The registry indexes them
  // by uuid, so two factories reporting the same uuid stop context startup.
  @Bean
  MiningDataProviderRegistry miningDataProviderRegistry(
          List<MiningDataProviderFactory> factories,
          PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    return new MiningDataProviderRegistryImpl(factories, literalStorageTypeFactory);
  }

  // Each of the four dependencies must resolve to a single bean of its type.
  @Bean
  ProcessMiningDataLogger processMiningDataLogger(LegacyServiceProvider legacyServiceProvider, ApplicationService applicationService, DesignObjectSearchService designObjectSearchService, MiningQueryWithMetricLogging miningQueryWithMetricLogging) {
    return new ProcessMiningDataLoggerImpl(
            legacyServiceProvider,
            applicationService,
            designObjectSearchService,
            miningQueryWithMetricLogging
    );
  }
}
