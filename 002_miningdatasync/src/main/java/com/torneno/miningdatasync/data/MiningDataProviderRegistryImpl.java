/*
 * Routes data-provider requests to the factory registered under a given factory uuid. The
 * constructor indexes the injected factories by their uuid once. Each public method first checks
 * that the uuid is known, throwing MiningDataProviderException otherwise, then forwards its
 * arguments to the matching factory. Only the field-info lookup also validates the analyst custom
 * fields, against a fresh top-level expression environment, before delegating.
 */
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.function.ValidateAnalystCustomFields;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MiningDataProviderRegistryImpl implements MiningDataProviderRegistry {

    /**
     * Keyed by getFactoryUuid; built once in the constructor and only read afterwards.
     */
    Map<String, MiningDataProviderFactory> factoryMap;
    PortableLiteralStorageTypeFactory literalStorageTypeFactory;

    public MiningDataProviderRegistryImpl(List<MiningDataProviderFactory> factories, PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
        // Collectors.toMap throws IllegalStateException on a repeated key, so factories with uuids
        // A, B and A stop construction here rather than one of the duplicates being kept.
        this.factoryMap = factories.stream().collect(Collectors.toMap(MiningDataProviderFactory::getFactoryUuid, value -> value));
        this.literalStorageTypeFactory = literalStorageTypeFactory;
    }

    @Override
    public MiningDataProvider getMiningDataProvider(
            String dataProviderFactoryUuid,
            String dataSourceUuid,
            String companionDataSourceUuid,
            List<MiningUserSelectedField> selectedFields,
            List<MiningUserSelectedField> selectedCompanionFields,
            List<AnalystCustomFieldDto> analystCustomFieldDtos,
            List<AnalystCustomFieldDto> companionAnalystCustomFieldDtos,
            MiningProcessProviderFilters miningProcessProviderFilters,
            MiningProcessProviderFilters companionRecordProviderFilters

    ) throws MiningDataProviderException {
        // Guarding first turns an unknown uuid into a checked MiningDataProviderException instead
        // of a NullPointerException from factoryMap.get.
        assertDataProviderExistence(dataProviderFactoryUuid);
        return factoryMap.get(dataProviderFactoryUuid).getDataProviderForUuid(
                dataSourceUuid,
                companionDataSourceUuid,
                selectedFields,
                selectedCompanionFields,
                analystCustomFieldDtos,
                companionAnalystCustomFieldDtos,
                miningProcessProviderFilters,
                companionRecordProviderFilters
        );
    }

    @Override
    public List<MiningDataFieldInfo> getFieldInfosForMiningDataProvider(
            String dataProviderFactoryUuid,
            String dataSourceUuid,
            String companionDataSourceUuid,
            List<MiningUserSelectedField> selectedFields,
            List<AnalystCustomFieldDto> analystCustomFieldDtos
    ) throws MiningDataProviderException {
        assertDataProviderExistence(dataProviderFactoryUuid);
        // Validation runs before delegating, so a failure thrown there means the factory is never
        // called.
        validateAllAnalystFields(analystCustomFieldDtos);
        return factoryMap.get(dataProviderFactoryUuid).getFieldInfosForFieldPaths(
                dataSourceUuid,
                companionDataSourceUuid,
                selectedFields,
                analystCustomFieldDtos
        );
    }

    /**
     * Follows the same guard-then-delegate path as the other lookups. The filters and analyst
     * fields are forwarded in this method's own parameter order, which differs from the order used
     * in getMiningDataProvider.
     */
    public int countDataRowsForMiningDataProvider(String dataProviderFactoryUuid,
                                                  String dataSourceUuid,
                                                  String companionDataSourceUuid,
                                                  List<MiningUserSelectedField> selectedFields,
                                                  List<MiningUserSelectedField> selectedCompanionFields,
                                                  MiningProcessProviderFilters miningProcessProviderFilters,
                                                  MiningProcessProviderFilters companionRecordProviderFilters,
                                                  List<AnalystCustomFieldDto> analystCustomFields,
                                                  List<AnalystCustomFieldDto> companionAnalystCustomFields) throws MiningDataProviderException {
        assertDataProviderExistence(dataProviderFactoryUuid);
        return factoryMap.get(dataProviderFactoryUuid).countDataRows(
                dataSourceUuid,
                companionDataSourceUuid,
                selectedFields,
                selectedCompanionFields,
                miningProcessProviderFilters,
                companionRecordProviderFilters,
                analystCustomFields,
                companionAnalystCustomFields
        );
    }

    /**
     * The message carries the requested uuid, so a null uuid reads as "Data provider not found:
     * null".
     */
    private void assertDataProviderExistence(String dataProviderFactoryUuid) throws MiningDataProviderException {
        if (!factoryMap.containsKey(dataProviderFactoryUuid)) {
            throw new MiningDataProviderException("Data provider not found: " + dataProviderFactoryUuid);
        }
    }
    /**
     * Builds a new top-level script context on every call and hands its expression environment,
     * together with the literal storage type factory, to the shared validator.
     */
    void validateAllAnalystFields(List<AnalystCustomFieldDto> analystCustomFieldDtos){
        ValidateAnalystCustomFields.validateAnalystFields(
                literalStorageTypeFactory,
                analystCustomFieldDtos,
                AppianScriptContextBuilder.init().buildTop().getExpressionEnvironment()
        );
    }
}
