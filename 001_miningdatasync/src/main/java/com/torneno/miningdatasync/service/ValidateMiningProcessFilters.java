/*
 * Finds the invalid filter fields for an event data source and its custom fields, taking filters
 * either parsed or as raw dictionaries.
 */
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Set;

public interface ValidateMiningProcessFilters {
    Set<String> getInvalidFilterFields(MiningProcessProviderFilters filters, String eventDataSourceName, List<AnalystCustomFieldDto> customFields);

    /**
     * Same check for filters still in their raw dictionary form.
     */
    Set<String> getInvalidFilterFields(ImmutableDictionary[] filters, String eventDataSourceName, List<AnalystCustomFieldDto> allCustomFields);
}
