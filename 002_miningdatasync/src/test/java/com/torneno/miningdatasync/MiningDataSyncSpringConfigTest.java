/*
 * Starts the shared module context, creates every bean, and checks the registered feature toggles
 * with their defaults, the exact set of expression functions, the sanitizer count, the subscribed
 * poller topic and the bean type that lets the load service observe async jobs. It then opens a
 * separate context to show that its Quartz threads start with it and end after close.
 */
package com.torneno.miningdatasync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.kafka.InMemoryKafkaTopicManager;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.miningdatasync.asyncjobs.AsyncMiningJobObserver;
import com.torneno.miningdatasync.error.MiningProcessErrorSanitizer;
import com.torneno.miningdatasync.schedule.MiningScheduleManagerImpl;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MiningDataSyncSpringConfigTest {

  @Test
  void startsWithAllBeansAndStopsQuartzOnClose() throws Exception {
    AnnotationConfigApplicationContext ctx = HostFixture.context();
    // Beans are fetched one by one, so any definition that fails to build breaks the test here.
    for (String name : ctx.getBeanDefinitionNames()) {
      ctx.getBean(name);
    }
    // An exact map of toggle key to default value; adding a toggle or changing a default means
    // changing this map.
    assertEquals(Map.of("ae.process-setup.find-and-replace-custom-attribute", true,
            "ae.process-setup.find-and-replace-enhancements", true,
            "ae.mining-scalability.record-query-parquet-export", false,
            "ae.monitoring-enablement.async-mining-log-uploads", true),
        ctx.getBeansOfType(FeatureToggleDefinition.class).values().stream()
            .collect(Collectors.toMap(FeatureToggleDefinition::getKey, FeatureToggleDefinition::getDefaultValue)));
    // The supplier must expose exactly these ids, each in the SYS domain.
    assertEquals(Set.of("getAnalystCustomFieldsForMiningProcess", "getAutomationFieldName",
            "validateAnalystCustomFieldReferences", "validateAnalystCustomFields", "isAnalystCustomFieldReferenceValid",
            "rtd_getFieldReferenceInfoFunction", "getReferencedFieldsForAnalystCustomField")
            .stream().map(name -> new Id(Domain.SYS, name)).collect(Collectors.toSet()),
        ctx.getBean(FunctionSupplier.class).getIds());
    assertEquals(5, ctx.getBeansOfType(MiningProcessErrorSanitizer.class).size());
    assertTrue(ctx.getBean(InMemoryKafkaTopicManager.class).getConsumedTopics().contains("asyncMiningJob.poller.v1"));
    // The poller is created before miningLoadJobService, so Spring fills its observer list by the type
    // the service's bean definition declares.
    assertTrue(AsyncMiningJobObserver.class.isAssignableFrom(
        ctx.getBeanFactory().getMergedBeanDefinition("miningLoadJobService").getResolvableType().resolve()));

    // Snapshot of the threads alive before the second context, so only threads that context
    // creates match below.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // Quartz threads are recognised by a name that begins with the schedule manager's class name.
    Predicate<Thread> newQuartzThread = t -> t.isAlive() && !before.contains(t)
        && t.getName().startsWith(MiningScheduleManagerImpl.class.getName());
    AnnotationConfigApplicationContext fresh = new AnnotationConfigApplicationContext(MiningDataSyncSpringConfig.class);
    assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(newQuartzThread));
    fresh.close();
    // Threads may briefly outlive close, so the test polls up to 50 times at 100 ms, five seconds
    // in all, before the final check.
    for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(newQuartzThread); i++) {
      Thread.sleep(100);
    }
    assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(newQuartzThread));
  }
}
