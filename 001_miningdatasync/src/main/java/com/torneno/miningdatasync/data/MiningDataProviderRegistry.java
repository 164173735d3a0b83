/*
 * Declares the registry-level entry points for mining data sources: each method takes a factory
 * UUID first, then the same arguments as the matching MiningDataProviderFactory method, and
 * reports failures as MiningDataProviderException.
 */
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

public interface MiningDataProviderRegistry {
  MiningDataProvider getMiningDataProvider(String miningDataProviderFactoryUuid, String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> otherSelectedFields, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> otherAnalystCustomFields, MiningProcessProviderFilters filters, MiningProcessProviderFilters otherFilters) throws MiningDataProviderException;
  List<MiningDataFieldInfo> getFieldInfosForMiningDataProvider(String miningDataProviderFactoryUuid, String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields, List<AnalystCustomFieldDto> analystCustomFields) throws MiningDataProviderException;
  /**
   * Argument order differs from getMiningDataProvider: both filter objects come before the two
   * analyst custom field lists, so swapping them at a call site compiles only if the types line up
   * and must be checked by hand.
   */
  int countDataRowsForMiningDataProvider(String miningDataProviderFactoryUuid, String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> otherSelectedFields, MiningProcessProviderFilters filters, MiningProcessProviderFilters otherFilters, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> otherAnalystCustomFields) throws MiningDataProviderException;
}
