/*
 * Spring Java configuration that imports the security, OAuth, process mining client, scheduling,
 * suite and object storage configurations. It also declares the beans of the process mining API
 * layer. One ProcessMiningApiPrometheusMetrics bean is shared by the API service, the load job
 * helper and the query wrapper, so their counters go to the same collector. The load job helper
 * depends on the S3 upload service, query wrapper and cold start helper declared here, plus beans
 * from the imported configurations. Spring resolves each factory method's parameters by type, so
 * the order of the methods does not matter.
 */
package com.torneno.miningdatasync.service;

import com.torneno.InboundAuthenticationAdaptersSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.metrics.ProcessMiningApiPrometheusMetrics;
import com.torneno.miningdatasync.schedule.MiningDataSyncScheduleSpringConfig;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.miningdatasync.utils.ColdStartHelper;
import com.torneno.miningdatasync.utils.ColdStartHelperImpl;
import com.torneno.miningdatasync.utils.MiningS3UploadService;
import com.torneno.oauth.inbound.OAuthInboundSpringConfig;
import com.torneno.oauth.inbound.OAuthServiceAdapterSpringConfig;
import com.torneno.oauth.inbound.authserver.TokenFamilyEncryptionServiceAdapterSpringConfig;
import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;
import com.torneno.oauth.inbound.authserver.persistence.service.TokenFamilyEntityServiceSpringConfig;
import com.torneno.oauth.inbound.authserver.tokens.TokenFamilyServiceAdminContextSpringConfig;
import com.torneno.objectstorage.ObjectStorageClientManager;
import com.torneno.objectstorage.ObjectStorageSpringConfig;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.ProcessMiningClientSpringConfig;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.security.InboundAuthenticationJavaSpringConfig;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suite.SuiteSpringConfig;

import java.util.UUID;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({InboundAuthenticationAdaptersSpringConfig.class,
        InboundAuthenticationJavaSpringConfig.class,
        MiningDataSyncScheduleSpringConfig.class,
        OAuthInboundSpringConfig.class,
        OAuthServiceAdapterSpringConfig.class,
        ProcessMiningClientSpringConfig.class,
        ProcessMiningServiceHandlerSpringConfig.class,
        SecuritySpringConfig.class,
        SecurityContextHelperSpringConfig.class,
        SuiteSpringConfig.class,
        TokenFamilyEncryptionServiceAdapterSpringConfig.class,
        TokenFamilyEntityServiceSpringConfig.class,
        TokenFamilyServiceAdminContextSpringConfig.class,
        ObjectStorageSpringConfig.class})
public class ProcessMiningApiSpringConfig {
    // This is a default singleton, so every bean below that takes the metrics receives this same
    // instance.
    @Bean
    ProcessMiningApiPrometheusMetrics processMiningApiPrometheusMetrics() {
        return new ProcessMiningApiPrometheusMetrics();
    }

    // The six dependencies are passed to ProcessMiningApiServiceImpl in the order its constructor
    // takes them.
    @Bean
    ProcessMiningApiService processMiningApiService(FeatureToggleClient featureToggleClient,
                                                    ProcessMiningFrontEndClientConfig frontEndClientConfig,
                                                    ProcessMiningClientService processMiningClientService,
                                                    SecurityEscalator securityEscalator,
                                                    ProcessMiningCredentialFactory processMiningCredentialFactory,
                                                    ProcessMiningApiPrometheusMetrics processMiningApiPrometheusMetrics) {
        return new ProcessMiningApiServiceImpl(featureToggleClient, frontEndClientConfig, processMiningClientService,
                securityEscalator, processMiningCredentialFactory, processMiningApiPrometheusMetrics);
    }

    @Bean
    MiningS3UploadService miningS3UploadService() {
        return new MiningS3UploadService();
    }

    // The bean name comes from the method name, so it is "ColdStartHelper" with a capital C.
    // Lookups by name must use that spelling; injection by type is not affected.
    @Bean
    ColdStartHelper ColdStartHelper(ProcessMiningClientService pmClientService, ProcessMiningCredentialFactory credentialFactory) {
        return new ColdStartHelperImpl(pmClientService, credentialFactory);
    }

    // The query wrapper and the cold start helper come from this class, and the object storage
    // client manager must come from the context. The UUID::randomUUID supplier gives the helper a
    // fresh random UUID each time it calls it.
    @Bean
    MiningLoadJobApiHelper miningLoadJobApiHelper(FeatureToggleClient featureToggleClient,
                                                  ProcessMiningFrontEndClientConfig frontEndClientConfig,
                                                  ProcessMiningClientService processMiningClientService,
                                                  SecurityEscalator securityEscalator,
                                                  ProcessMiningCredentialFactory processMiningCredentialFactory,
                                                  ProcessMiningApiPrometheusMetrics processMiningApiPrometheusMetrics,
                                                  MiningS3UploadService miningS3UploadService,
                                                  MiningQueryWithMetricLogging miningQueryWithMetricLogging,
                                                  ColdStartHelper coldStartHelper,
                                                  ObjectStorageClientManager objectStorageClientManager) {
        return new MiningLoadJobApiHelperImpl(
                featureToggleClient,
                frontEndClientConfig,
                processMiningClientService,
                securityEscalator,
                processMiningCredentialFactory,
                processMiningApiPrometheusMetrics,
                miningS3UploadService,
                UUID::randomUUID,
                miningQueryWithMetricLogging,
                coldStartHelper,
                objectStorageClientManager);
    }

    // Spring creates this before the load job helper because the helper takes it as a parameter.
    @Bean
    MiningQueryWithMetricLogging miningQueryWithMetricLogging(ProcessMiningApiPrometheusMetrics metricsCollector) {
        return new MiningQueryWithMetricLogging(metricsCollector);
    }

    // Needs a MiningProcessService bean provided elsewhere in the context.
    @Bean
    AutomationFieldHelper automationFieldHelper(MiningProcessService miningProcessService) {
        return new AutomationFieldHelper(miningProcessService);
    }
}
