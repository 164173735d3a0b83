/*
 * Answers which mining processes depend on a record type, shaped as a map value with a total count
 * and a list of dependency records. The constructor hands this instance to the dependency-lookup
 * function, which then calls getVisibleDependencies with the record type and its dependency rows.
 * The UUIDs are fetched as mining processes only if the current user is a data governor (without
 * context) or a data steward of that record type (with context); anyone else gets an empty list.
 * Each process becomes a DTO carrying its name, description, uuid, log id and whether the user can
 * view it.
 */
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.MiningProcessDependencyDtoConstants;
import com.torneno.datafabricdependency.entities.ReadOnlyDataFabricDependency;
import com.torneno.datafabricdependency.function.GetDataFabricDependenciesByRecordTypeUuidFunction;
import com.torneno.datafabricdependency.service.GetVisibleDataFabricDependencies;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAccessHolder;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.type.cdt.value.MiningProcessDependencyDto;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GetVisibleMiningProcessDependencies implements GetVisibleDataFabricDependencies {
    private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;
    private final transient MiningProcessService miningProcessService;
    private final transient DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType>
        dataStewardAccessValidator;

    /**
     * Key names of the returned map; callers read the count and list by these strings.
     */
    static final String DATA_KEY = "data";
    static final String TOTAL_COUNT_KEY = "totalCount";

    public GetVisibleMiningProcessDependencies(DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
                                               MiningProcessService miningProcessService,
                                               DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType>
                                               dataStewardAccessValidator,
                                               GetDataFabricDependenciesByRecordTypeUuidFunction
                                                   getMiningProcessDependencies) {
        this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
        this.miningProcessService = miningProcessService;
        this.dataStewardAccessValidator = dataStewardAccessValidator;
        // Registering here means the function has its callback as soon as this object is built, so
        // construction order matters to it.
        getMiningProcessDependencies.setGetVisibleMiningDependencies(this);
    }

    public com.torneno.core.expr.portable.Value getVisibleDependencies(
        String recordTypeUuid, List<ReadOnlyDataFabricDependency> miningProcessDependencies) {
        // An empty input skips all access checks and returns a count of zero with an empty typed
        // list.
        if (miningProcessDependencies.isEmpty()) {
            return emptyDependencies();
        }

        // Collecting into a set drops repeated dependent UUIDs before the lookup.
        Set<String> miningProcessUuids = miningProcessDependencies
            .stream()
            .map(ReadOnlyDataFabricDependency::getDependentUuid)
            .collect(Collectors.toSet());

        // Stays empty when neither access branch matches, so such users get an empty data list.
        List<MiningProcess> dependentMiningProcesses = ImmutableList.of();

        // The governor check comes first, so a governor who is also a steward always takes the
        // without-context fetch.
        if (dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess()) {
            dependentMiningProcesses = miningProcessService.getByUuidsWithoutContext(miningProcessUuids);
        } else if (dataStewardAccessValidator.isCurrentUserDataStewardOfRecordType(recordTypeUuid)) {
            dependentMiningProcesses = miningProcessService.getByUuidsWithContext(miningProcessUuids);
        }

        com.torneno.core.expr.portable.Value miningDependencyData = getDataMapFromMiningProcesses(
            dependentMiningProcesses
        );
        // The count is the number of dependency rows passed in, not the number of processes found.
        // For example, three rows with no access give totalCount 3 and an empty data list.
        return getReturnMap(miningProcessDependencies.size(), miningDependencyData);
    }

    /**
     * The empty list is still typed as a list of the dependency DTO, so callers see the same value
     * type as in the non-empty case.
     */
    private com.torneno.core.expr.portable.Value<ImmutableDictionary> emptyDependencies() {
        return getReturnMap(
            0,
            Type.getType(MiningProcessDependencyDtoConstants.QNAME).listOf().valueOf(new MiningProcessDependencyDto[0])
        );
    }

    private com.torneno.core.expr.portable.Value getDataMapFromMiningProcesses(
        List<MiningProcess> miningProcesses) {
        com.torneno.core.data.Record[] miningProcessDependencies = miningProcesses.stream()
            .map(miningProcess -> {
                MiningProcessDependencyDto miningProcessDependencyDto =
                    convertMiningProcessToMiningProcessDto(miningProcess);
                // Each DTO is turned into its underlying Record so the array can be wrapped as one
                // typed list value.
                return miningProcessDependencyDto.toValue().getValue();
            })
            .toArray(com.torneno.core.data.Record[]::new);
        return Type.getType(MiningProcessDependencyDtoConstants.QNAME).listOf().valueOf(miningProcessDependencies);
    }

    MiningProcessDependencyDto convertMiningProcessToMiningProcessDto(MiningProcess miningProcess) {
        MiningProcessDependencyDto miningProcessDependencyDto = new MiningProcessDependencyDto();
        miningProcessDependencyDto.setName(miningProcess.getName());
        miningProcessDependencyDto.setDescription(miningProcess.getDescription());
        miningProcessDependencyDto.setUuid(miningProcess.getUuid());

        // A log id equal to the in-progress marker is sent as an empty string; any other value,
        // including null, passes through as is.
        miningProcessDependencyDto.setExternalLogId(
            MiningLoadJobService.EXTERNAL_LOG_ID_IN_PROGRESS_MARKER.equals(miningProcess.getLogId()) ?
                "" : miningProcess.getLogId()
        );

        // The access holder is fetched once per process, so the cost grows with the number of
        // dependent processes.
        MiningProcessAccessHolder accessHolder = miningProcessService.getMiningProcessAccessHolder(miningProcess);

        miningProcessDependencyDto.setCanAccess(accessHolder.canViewMiningProcess());
        return miningProcessDependencyDto;
    }

    /**
     * Builds the two-key map shared by the empty and non-empty results.
     */
    private com.torneno.core.expr.portable.Value<ImmutableDictionary> getReturnMap(int totalCount,
                                                                                    com.torneno.core.expr.portable.Value dependencyData) {
        return Type.MAP.valueOf(
            ImmutableDictionaryBuilder.builder()
                .put(TOTAL_COUNT_KEY, Type.INTEGER.valueOf(totalCount))
                .put(DATA_KEY, dependencyData)
                .build()
        );
    }


}
