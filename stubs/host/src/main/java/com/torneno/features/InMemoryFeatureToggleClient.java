// Stand-in for the host platform's feature toggle service: overrides set by tests, else the defaults of the
// FeatureToggleDefinition beans of the context, else off.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class InMemoryFeatureToggleClient implements FeatureToggleClient, ApplicationContextAware {
  private final Map<String, Boolean> overrides = new ConcurrentHashMap<>();
  private ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }

  public void setOverride(String key, boolean enabled) {
    overrides.put(key, enabled);
  }

  public void clearOverride(String key) {
    overrides.remove(key);
  }

  @Override
  public boolean isFeatureEnabled(String key) {
    Boolean override = overrides.get(key);
    if (override != null) {
      return override;
    }
    // Definitions are beans of the project's configurations: read them at call time, not at construction.
    if (applicationContext != null) {
      for (FeatureToggleDefinition definition : applicationContext.getBeansOfType(FeatureToggleDefinition.class).values()) {
        if (definition.getKey().equals(key)) {
          return definition.getDefaultValue();
        }
      }
    }
    return false;
  }
}
