// Stand-in for the host platform's AI region configuration: the supported and the current model regions.
package com.appian.copilot.consumer.configuration;

import java.util.Collection;

public interface RegionConfiguration {
  Collection<String> getSupportedBedrockRegions();

  String getCurrentBedrockRegion();
}
