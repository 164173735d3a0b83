/*
 * Turns a JSON string of filters into MiningProcessProviderFilters.
 */
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcessProviderFilters;

public interface MiningProcessFiltersDeserializer {
    MiningProcessProviderFilters getFiltersFromJson(String filtersJson);
}
