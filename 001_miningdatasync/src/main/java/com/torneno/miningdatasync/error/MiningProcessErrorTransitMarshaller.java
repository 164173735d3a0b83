/*
 * Maps a MiningProcessError to a three-element Transit list of version, error code and params, and
 * back again. Reading accepts only version 1 and throws IllegalArgumentException for any other
 * version.
 */
package com.torneno.miningdatasync.error;

import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.WriteHandler;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

class MiningProcessErrorTransitMarshaller implements WriteHandler<MiningProcessError, List>, ReadHandler<MiningProcessError, List> {
  public static final String TRANSIT_TAG = "MINING_PROCESS_ERROR_TAG";
  public static final Long LATEST_VERSION = 1L;

  @Override
  public String tag(MiningProcessError o) {
    return TRANSIT_TAG;
  }

  @Override
  public List rep(MiningProcessError o) {
    List<String> params = o.getParams();
    // Empty params are written as null. On reading, the constructor turns null back into an empty
    // list, so an error with no params round-trips as an equal object.
    return Lists.newArrayList(o.getVersion(), o.getErrorCode(), params.isEmpty() ? null : Collections.unmodifiableList(o.getParams()));
  }

  @Override
  public String stringRep(MiningProcessError o) {
    return o.toString();
  }

  @Override
  public WriteHandler getVerboseHandler() {
    return this;
  }

  @Override
  public MiningProcessError fromRep(List list) {
    Long version = (Long) list.get(0);
    String errorCode = (String) list.get(1);
    List<String> params = (List<String>) list.get(2);
    if (Objects.equals(version, LATEST_VERSION)) {
      return new MiningProcessError(
          LATEST_VERSION,
          errorCode,
          params);
    }
    throw new IllegalArgumentException("version: " + version);
  }
}
