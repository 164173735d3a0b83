package com.torneno.miningdatasync.data;

/**
 * Encapsulates calculations that are exposed as product metrics.
 */
public record MiningDataProviderProductMetrics(boolean actionFieldExceededUniqueValuesLimit, long numberOfCategoricalAttributeFieldsExceedingUniquenessLimit, long numberOfEventUserFieldsExceedingUniquenessLimit, long numberOfRowsExcludedByNullValueFilter) {
  
}
