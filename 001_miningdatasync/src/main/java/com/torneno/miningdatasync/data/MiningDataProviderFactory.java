package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

/**
 * Each factory is identified by getFactoryUuid, which a registry can use to pick which factory
 * serves a request.
 */
public interface MiningDataProviderFactory {

  String getFactoryUuid();

  /**
   * Returns a mining data provider for the given parameters.
   * 
   * @param dataSourceUuid the dataSourceUuid (recordUuid OR datasetUuid).
   * @param recordUuid the recordUuid.
   * @param selectedFields The user selected fields for the Mining Process.
   * @param analystCustomFields provides the Analyst Custom Fields for the Mining Process.
   * @return a MiningDataProvider for the given parameters.
   */
  MiningDataProvider getDataProviderForUuid(String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> otherSelectedFields, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> otherAnalystCustomFields, MiningProcessProviderFilters filters, MiningProcessProviderFilters otherFilters) throws MiningDataProviderException;

  /**
   * Resolves field metadata only, with no filters and no "other" selections, unlike the provider
   * and count methods.
   */
  List<MiningDataFieldInfo> getFieldInfosForFieldPaths(String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields, List<AnalystCustomFieldDto> analystCustomFields) throws MiningDataProviderException;

  /**
   * The parameter order differs from getDataProviderForUuid, because filters come before the
   * analyst fields here, so check positions when calling.
   */
  int countDataRows(String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> otherSelectedFields, MiningProcessProviderFilters filters, MiningProcessProviderFilters otherFilters, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> otherAnalystCustomFields) throws MiningDataProviderException;
}
