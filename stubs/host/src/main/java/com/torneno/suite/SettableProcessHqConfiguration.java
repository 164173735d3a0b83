// Stand-in for the host platform's process-HQ settings: AI features off unless a caller turns them on.
package com.torneno.suite;

import com.torneno.suite.cfg.ProcessHqConfiguration;

public class SettableProcessHqConfiguration implements ProcessHqConfiguration {
  private volatile boolean aiFeaturesEnabled;

  public void setProcessHqAiFeaturesEnabled(boolean enabled) {
    this.aiFeaturesEnabled = enabled;
  }

  @Override
  public boolean isProcessHqAiFeaturesEnabled() {
    return aiFeaturesEnabled;
  }
}
