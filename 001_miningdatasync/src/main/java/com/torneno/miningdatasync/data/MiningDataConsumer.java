package com.torneno.miningdatasync.data;

import java.util.Map;

/**
 * Callback that receives record instances one at a time, so a caller can stream rows without
 * holding them all in memory.
 */
public interface MiningDataConsumer {
  int INFINITY = -1;

  /**
   * Receiver of the content of record instances
   *
   * @param recordInstance the field values of one record instance, keyed by field.
   */
  void onRecordInstance(Map<String, Object> recordInstance);
}
