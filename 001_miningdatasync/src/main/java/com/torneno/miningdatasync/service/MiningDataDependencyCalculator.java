package com.torneno.miningdatasync.service;

import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Set;

/**
 * Works out which record types a mining process depends on, from its data providers and the record
 * fields its custom fields reference.
 */
public interface MiningDataDependencyCalculator {

    /**
     * Calculate record type dependencies based on the data providers and custom fields.
     *
     * @param loggedInUserUuid The uuid of the user who is initiating the mining flow
     * @param dataProviders    The providers associated with the mining process
     * @param customFields     The custom fields associated with the mining process
     * @return Set of dependencies
     */
    Set<DataFabricDependencyEntity> calculateRecordTypeDependencies(
            String loggedInUserUuid, List<MiningProcessProvider> dataProviders, List<AnalystCustomFieldDto> customFields);

    /**
     * Recalculate record type dependencies based on the process's data providers and custom fields.
     *
     * @param loggedInUserUuid           The uuid of the user who is initiating the mining flow
     * @param miningProcessProviders     The providers associated with the mining process
     * @param customFields               The custom fields associated with the mining process
     * @param pastRecordTypeDependencies The existing dependencies in the system
     * @return Set of dependencies
     */
    Set<DataFabricDependencyEntity> recalculateRecordTypeDependencies(String loggedInUserUuid, Set<MiningProcessProvider> miningProcessProviders,
                                                                      List<AnalystCustomFieldDto> customFields,
                                                                      Set<DataFabricDependencyEntity> pastRecordTypeDependencies);

    /**
     * Refresh record type dependencies based on the process's data providers.
     *
     * @param loggedInUserUuid       The uuid of the user who is initiating the refresh
     * @param miningProcessProviders The providers associated with the mining process
     * @return Set of dependencies
     */
    Set<DataFabricDependencyEntity> refreshRecordTypeDependencies(String loggedInUserUuid, Set<MiningProcessProvider> miningProcessProviders);
}
