/*
 * Transit handler pair that writes a ProcessInsightsLoggerHeaders constant as its name under a
 * fixed tag and reads it back through valueOf, so a header survives a Transit round trip
 * unchanged.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.WriteHandler;

public class ProcessInsightsLoggerHeaderTransitMarshaller implements WriteHandler<ProcessInsightsLoggerHeaders, String>,
        ReadHandler<ProcessInsightsLoggerHeaders, String> {

  public static final String LOGGER_HEADER_MESSAGE_TOKEN_TAG = "LOGGER_HEADER_TOKEN_TAG";

  @Override
  public String tag(ProcessInsightsLoggerHeaders o) {
    return LOGGER_HEADER_MESSAGE_TOKEN_TAG;
  }

  @Override
  public String rep(ProcessInsightsLoggerHeaders o) {
    return o.name();
  }

  @Override
  public String stringRep(ProcessInsightsLoggerHeaders o) {
    return o.name();
  }

  @Override
  public WriteHandler getVerboseHandler() {
    return this;
  }

  /**
   * valueOf throws IllegalArgumentException for a label that names no constant, so the writing and
   * reading sides must share the same constants.
   */
  @Override
  public ProcessInsightsLoggerHeaders fromRep(String label) {
    return ProcessInsightsLoggerHeaders.valueOf(label);
  }

}
