// Stand-in for the host platform's FeatureToggleClient: tells whether a feature toggle is on.
package com.torneno.features;

public interface FeatureToggleClient {
  boolean isFeatureEnabled(String key);
}
