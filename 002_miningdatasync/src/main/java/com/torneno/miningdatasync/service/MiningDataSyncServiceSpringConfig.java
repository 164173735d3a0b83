/*
 * Spring configuration that imports the security, OAuth, record, feature toggle, mining process,
 * schedule, semantics and ad hoc events configurations and wires the mining data sync services
 * from their beans. It builds the dependency calculator from service context, record type,
 * relationship and filter deserializer beans. It then passes that calculator, together with the
 * job-complete registry, filter validator and ad hoc events updater defined here, into the load
 * job service. It also registers the definition of the async mining log uploads feature toggle.
 */
package com.torneno.miningdatasync.service;

import com.appian.copilot.consumer.configuration.RegionConfiguration;
import com.torneno.InboundAuthenticationAdaptersSpringConfig;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.expr.LiteralObjectReferenceSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.data.ProcessMiningDataLogger;
import com.torneno.miningdatasync.schedule.MiningDataSyncScheduleSpringConfig;
import com.torneno.miningdatasync.schedule.MiningScheduleManager;
import com.torneno.miningdatasync.semantics.MiningProcessSemanticsSpringConfig;
import com.torneno.miningdatasync.semantics.SemanticsUtils;
import com.torneno.oauth.inbound.OAuthInboundSpringConfig;
import com.torneno.oauth.inbound.OAuthServiceAdapterSpringConfig;
import com.torneno.oauth.inbound.authserver.TokenFamilyEncryptionServiceAdapterSpringConfig;
import com.torneno.oauth.inbound.authserver.persistence.service.TokenFamilyEntityServiceSpringConfig;
import com.torneno.oauth.inbound.authserver.tokens.TokenFamilyServiceAdminContextSpringConfig;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;
import com.torneno.processinsightsgeneration.adhocevents.ProcessInsightsGenerationAdHocEventsSpringConfig;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.ProcessMiningClientSpringConfig;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.reference.supplier.RecordFieldDataSupplier;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.InboundAuthenticationJavaSpringConfig;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.ProcessHqConfiguration;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations are registered with this one, so their beans can be injected as
 * parameters of the bean methods below.
 */
@Configuration
@Import({
    EngFeatureTogglesSpringConfig.class,
    InboundAuthenticationAdaptersSpringConfig.class,
    InboundAuthenticationJavaSpringConfig.class,
    MiningProcessServiceSpringConfig.class,
    MiningDataSyncScheduleSpringConfig.class,
    OAuthInboundSpringConfig.class,
    OAuthServiceAdapterSpringConfig.class,
    LiteralObjectReferenceSpringConfig.class,
    MiningProcessSemanticsSpringConfig.class,
    ProcessInsightsGenerationAdHocEventsSpringConfig.class,
    ProcessMiningClientSpringConfig.class,
    ProcessMiningServiceHandlerSpringConfig.class,
    RecordCommonSpringConfig.class,
    SecuritySpringConfig.class,
    SecurityContextHelperSpringConfig.class,
    SuiteSpringConfig.class,
    TokenFamilyEncryptionServiceAdapterSpringConfig.class,
    TokenFamilyEntityServiceSpringConfig.class,
    TokenFamilyServiceAdminContextSpringConfig.class
})
public class MiningDataSyncServiceSpringConfig {

    // The key under which asyncMiningLogUploadsFeatureToggle registers its definition. It is
    // public so other code can query the toggle with the same string.
    public static final String FT_ASYNC_MINING_LOG_UPLOADS = "ae.monitoring-enablement.async-mining-log-uploads";

    // Exposed by its interface type, so the load job service below receives it through its
    // MiningDataDependencyCalculator parameter. Spring beans are singletons by default, so the
    // filter deserializer given here is the same instance the load job service gets.
    @Bean
    MiningDataDependencyCalculator miningDataDependencyCalculator(ServiceContextProvider serviceContextProvider,
                                                                  RecordTypeFacade recordTypeFacade,
                                                                  RelationshipServiceFactory relationshipServiceFactory,
                                                                  MiningProcessFiltersDeserializer miningProcessFiltersDeserializer) {
        return new MiningDataDependencyCalculatorImpl(serviceContextProvider, recordTypeFacade,
            relationshipServiceFactory, miningProcessFiltersDeserializer);
    }

    // Declared with the concrete implementation type, which Spring also matches for injection
    // points that ask for its interfaces. Arguments are passed by position, so their order must
    // match the implementation's constructor.
    @Bean
    MiningLoadJobServiceImpl miningLoadJobService(MiningLoadJobApiHelper miningLoadJobApiHelper,
                                              MiningDataProviderRegistry miningDataProviderRegistry,
                                              MiningProcessService miningProcessService,
                                              ProcessMiningDataLogger processMiningDataLogger,
                                              MiningScheduleManager miningScheduleManager,
                                              SecurityContextProvider securityContextProvider,
                                              FeatureToggleClient featureToggleClient,
                                              MiningJobCompleteRegistry miningJobCompleteRegistry,
                                              RecordFieldDataSupplier recordFieldDataSupplier,
                                              MiningDataDependencyCalculator miningDataDependencyCalculator,
                                              SemanticsUtils semanticsUtils,
                                              PortableLiteralStorageTypeFactory literalStorageTypeFactory,
                                              MiningProcessFiltersDeserializer miningProcessFiltersDeserializer,
                                              ValidateMiningProcessFilters validateMiningProcessFilters,
                                              PhqActionObserverSubject phqActionObserverSubject,
                                              MiningProcessAdHocEventsUpdater miningProcessAdHocEventsUpdater
    ) {
        return new MiningLoadJobServiceImpl(miningLoadJobApiHelper, miningDataProviderRegistry, miningProcessService,
            processMiningDataLogger, miningScheduleManager, securityContextProvider, featureToggleClient,
            miningJobCompleteRegistry, recordFieldDataSupplier, miningDataDependencyCalculator,
            semanticsUtils, literalStorageTypeFactory, miningProcessFiltersDeserializer,
            validateMiningProcessFilters, phqActionObserverSubject, miningProcessAdHocEventsUpdater);
    }

    // Spring collects every MiningJobObserver bean in the context into this list, so observers are
    // added by defining beans rather than by editing this method.
    @Bean
    MiningJobCompleteRegistry miningJobCompleteRegistry(List<MiningJobObserver> observers) {
        return new MiningJobCompleteRegistryImpl(observers);
    }

    // The validator is built on the replicated record type lookup bean and is injected into the
    // load job service above through its interface type.
    @Bean
    ValidateMiningProcessFilters validateMiningProcessFilters(ReplicatedRecordTypeLookup recordTypeLookup) {
        return new ValidateMiningProcessFiltersImpl(recordTypeLookup);
    }

    // The qualifiers select beans by name where the type alone could match more than one: the ad
    // hoc events suggestions pipeline and the process insights generation region configuration.
    @Bean
    public MiningProcessAdHocEventsUpdater miningProcessAdHocEventsUpdater(
            MiningRequestServiceHandler miningRequestServiceHandler,
            FeatureToggleClient featureToggleClient,
            @Qualifier("AdHocEventsSuggestions")
            GenerationPipeline<PipelineData<String[], Void>> generateSuggestedAdHocEventsPipeline,
            ProcessHqConfiguration processHqConfiguration,
            @Qualifier("processInsightsGenerationConfiguration") RegionConfiguration regionConfiguration) {
        return new MiningProcessAdHocEventsUpdaterImpl(miningRequestServiceHandler, featureToggleClient,
                generateSuggestedAdHocEventsPipeline, processHqConfiguration, regionConfiguration);
    }

    // Registers the definition for FT_ASYNC_MINING_LOG_UPLOADS with true as its second argument.
    // Code that reads this toggle must use the same key string as the constant.
    @Bean
    public FeatureToggleDefinition asyncMiningLogUploadsFeatureToggle() {
        return new FeatureToggleDefinition(
            FT_ASYNC_MINING_LOG_UPLOADS,
            true
        );
    }
}
