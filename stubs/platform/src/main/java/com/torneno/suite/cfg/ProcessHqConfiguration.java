// Stand-in for the host platform's process-HQ settings.
package com.torneno.suite.cfg;

public interface ProcessHqConfiguration {
  boolean isProcessHqAiFeaturesEnabled();
}
