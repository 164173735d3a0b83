/*
 * Groups filters with the applyAllFilters flag; the record stores the given list without copying
 * it.
 */
package com.torneno.miningdatasync.data;

import java.util.List;

public record MiningProcessProviderFilters(List<MiningProcessProviderFilter> miningProcessProviderFilters,
                                           boolean applyAllFilters){}
