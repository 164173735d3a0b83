// Stand-in for the host platform's AI region settings: supported regions and the current region, settable.
package com.torneno.processinsightsgeneration.adhocevents;

import com.appian.copilot.consumer.configuration.RegionConfiguration;

import java.util.Collection;
import java.util.List;

public class SettableRegionConfiguration implements RegionConfiguration {
  private volatile Collection<String> supportedRegions;
  private volatile String currentRegion;

  public SettableRegionConfiguration(Collection<String> supportedRegions, String currentRegion) {
    this.supportedRegions = List.copyOf(supportedRegions);
    this.currentRegion = currentRegion;
  }

  public void setCurrentBedrockRegion(String currentRegion) {
    this.currentRegion = currentRegion;
  }

  @Override
  public Collection<String> getSupportedBedrockRegions() {
    return supportedRegions;
  }

  @Override
  public String getCurrentBedrockRegion() {
    return currentRegion;
  }
}
