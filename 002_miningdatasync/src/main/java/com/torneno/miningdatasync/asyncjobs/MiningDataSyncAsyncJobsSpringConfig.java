/*
 * Wires the beans that run asynchronous mining jobs over Kafka: a Kafka job configuration, a job
 * manager built on the shared KafkaTopicManager, a message handler and the topic bound to it, a
 * timeout configuration, and a poller consumer that receives all of these. The imported
 * configurations join the same context. Every constructor argument not built here, such as the
 * SecurityEscalator, MiningProcessService or FeatureToggleClient, must resolve to exactly one bean
 * of its type in that context, or the context fails to start. Because Spring beans are singletons
 * by default, the KafkaTopicManager and job manager handed to the poller are the same instances
 * used by the other beans in this configuration.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.metrics.ProcessInsightsDataMetricLogger;
import com.torneno.miningdatasync.metrics.ProcessInsightsDataMetricSpringConfig;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.processminingclient.service.ProcessMiningClientServiceSpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityEscalator;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({KafkaInAeSpringConfig.class, ProcessInsightsDataMetricSpringConfig.class, ProcessMiningClientServiceSpringConfig.class, ProcessMiningServiceHandlerSpringConfig.class, SecurityContextHelperSpringConfig.class})
public class MiningDataSyncAsyncJobsSpringConfig {

    public MiningDataSyncAsyncJobsSpringConfig() {
    }

    @Bean
    public AsyncMiningJobKafkaConfiguration getAsyncMiningJobConfiguration() {
        return new AsyncMiningJobKafkaConfiguration();
    }
    // Takes the context's KafkaTopicManager, and the poller consumer below receives this same
    // manager and the same topic manager instance, so both work against one topic manager.
    @Bean public AsyncMiningJobManager getAsyncMiningJobManager(KafkaTopicManager kafkaTopicManager) {
        return new AsyncMiningJobManager(kafkaTopicManager);
    }

    @Bean
    public AsyncMiningJobMessageHandler asyncMiningJobMessageHandler() {
        return new AsyncMiningJobMessageHandler();
    }


    // Spring injects the singleton from asyncMiningJobMessageHandler(), so the topic holds the one
    // handler instance the context exposes rather than a fresh copy.
    @Bean
    public AsyncMiningJobTopic asyncMiningJobTopic(AsyncMiningJobMessageHandler asyncMiningJobMessageHandler) {
        return new AsyncMiningJobTopic(asyncMiningJobMessageHandler);
    }

    @Bean
    public AsyncMiningJobTimeoutConfig asyncMiningJobTimeoutConfig() {
        return new AsyncMiningJobTimeoutConfig();
    }

    // Spring fills the observer list with every AsyncMiningJobObserver bean in the context, in
    // bean order; the miningLoadJobService bean counts only because its factory method declares
    // MiningLoadJobServiceImpl, and if none is found Spring injects an empty list.
    @Bean public AsyncMiningJobPollerConsumer asyncMiningJobPollerConsumer(
            SecurityEscalator securityEscalator,
            MiningProcessService miningProcessService,
            List<AsyncMiningJobObserver> asyncMiningJobObservers,
            ProcessMiningClientService processMiningClientService,
            ProcessMiningCredentialFactory processMiningCredentialFactory,
            KafkaTopicManager kafkaTopicManager,
            AsyncMiningJobKafkaConfiguration miningJobConfiguration,
            AsyncMiningJobManager asyncMiningJobManager,
            AsyncMiningJobTimeoutConfig asyncMiningJobTimeoutConfig,
            ProcessInsightsDataMetricLogger processInsightsDataMetricLogger,
            FeatureToggleClient featureToggleClient) {
        // Every parameter except the observer list needs a matching bean, so adding a constructor
        // argument means adding both a parameter here and a bean that can fill it.
        return new AsyncMiningJobPollerConsumer(
                securityEscalator,
                miningProcessService,
                asyncMiningJobObservers,
                processMiningClientService,
                processMiningCredentialFactory,
                kafkaTopicManager,
                miningJobConfiguration,
                asyncMiningJobManager,
                asyncMiningJobTimeoutConfig,
                processInsightsDataMetricLogger,
                featureToggleClient);
    }
}
