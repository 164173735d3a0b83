package com.torneno.miningdatasync.data;

import java.util.List;

/**
 * Interface for accessing data rows from a Mining Data Source.
 */
public interface MiningDataProvider {

  /**
   * Returns a String describing the dump; the interface does not define its format.
   */
  String dumpParquetFiles();

  String getDataSourceUuid();

  List<String> getDataRowKeys();

  List<MiningDataFieldInfo> getSelectedFieldInfos();

  /**
   * Bundles the field infos with the distinct action count and how long that count query took.
   */
  FieldValidationResult validateSelectedFields();

  /**
   * Iterates over the rows in the datastore.
   * 
   * @param consumer The consumer that will handle each row.
   */
  void retrieveDataRows(MiningDataConsumer consumer);

  /**
   * Counts the number of data rows in this data provider. 
   * 
   * @return The number of data rows in this data provider.
   */
  int countDataRows();

  /**
   * Returns the semantics for the data source.
   * 
   * @return The semantics of the data source.
   */
  List<MiningDataSemantic> getSemantics();

  ProviderType getType();

  MiningDataProviderProductMetrics getProductMetrics();

  /**
   * Tells case-level providers apart from event-level providers.
   */
  public enum ProviderType {
    CASE,
    EVENT
  }

  /**
   * A validation result for the selected fields.
   * @param miningDataFieldInfos the list of MiningDataFieldInfo objects for the selected fields.
   * @param distinctActionCount the count of distinct actions.
   * @param uniqueFieldQueryExecutionTimeMs the execution time in milliseconds of the distinct action count query.
   */
  public record FieldValidationResult(List<MiningDataFieldInfo> miningDataFieldInfos, int distinctActionCount, long uniqueFieldQueryExecutionTimeMs) {}
}
