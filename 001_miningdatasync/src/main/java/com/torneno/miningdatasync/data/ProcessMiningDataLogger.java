package com.torneno.miningdatasync.data;

import org.slf4j.Logger;

/**
 * Debug hook for dumping mining data, with the application resolved from the record type UUID.
 */
public interface ProcessMiningDataLogger {
  /**
   * Logs and writes mining data for debugging.
   *
   * @param miningData the mining data to log and write
   * @param description a description of the mining data
   * @param applicationId the application id that the mining data belongs to
   * @param logger the logger to use to log the mining data
   * @param recordTypeUuid the record type uuid for the case
   */
  void logAndWriteMiningDataForDebugging(
      MiningDataProvider miningData, String description, Long applicationId, Logger logger, String recordTypeUuid);

  /**
   * Gets the application id from the record type UUID.
   *
   * @param recordTypeUuid the record type uuid
   * @param reportQueryLogger the report query logger to use
   * @return the application id
   */
  Long getApplicationIdFromRecordUuid(String recordTypeUuid, Logger reportQueryLogger);
}
