/*
 * Computes the record types a mining process depends on and turns them into dependency entities
 * that carry the mining process UUID. Each provider contributes its dataset's root record type and
 * the record type UUIDs of its fields directly to one shared set. It also gets its own
 * relationship tree, built from the relationship paths of dataset fields and of deserialized
 * filters. The trees are then walked, resolving each relationship UUID to its target record type
 * through the relationship service and record type facade, with one cache shared by all trees.
 * Expression references are scanned last, and each entry point logs its elapsed time in a finally
 * block, even when it fails.
 */
package com.torneno.miningdatasync.service;

import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.datafabricdependency.entities.DependentType;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity;
import com.torneno.dataset.entities.DatasetFieldEntity;
import com.torneno.ix.Type;
import com.torneno.ix.binding.ObjectReference;
import com.torneno.ix.data.binders.ExpressionBinderHelper;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningProcessProviderFiltersCfg;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class MiningDataDependencyCalculatorImpl implements MiningDataDependencyCalculator {
    private static final Logger LOG = LoggerFactory.getLogger(MiningDataDependencyCalculatorImpl.class);

    private final ServiceContextProvider serviceContextProvider;
    private final RecordTypeFacade recordTypeFacade;
    private final RelationshipServiceFactory relationshipServiceFactory;
    /**
     * Turns each provider's stored filter JSON into filter objects whose field paths become
     * relationship paths in that provider's tree.
     */
    private final MiningProcessFiltersDeserializer miningProcessFiltersDeserializer;

    public MiningDataDependencyCalculatorImpl(ServiceContextProvider serviceContextProvider,
                                              RecordTypeFacade recordTypeFacade,
                                              RelationshipServiceFactory relationshipServiceFactory,
                                              MiningProcessFiltersDeserializer miningProcessFiltersDeserializer) {
        this.serviceContextProvider = serviceContextProvider;
        this.recordTypeFacade = recordTypeFacade;
        this.relationshipServiceFactory = relationshipServiceFactory;
        this.miningProcessFiltersDeserializer = miningProcessFiltersDeserializer;
    }

    /**
     * Builds a fresh set from providers and analyst custom fields without scanning dataset field
     * expressions. The factory is created first so its stopwatch covers the whole computation.
     * Analyst fields whose expressions fail to parse have their valid flag switched off as a side
     * effect.
     */
    @Override
    public Set<DataFabricDependencyEntity> calculateRecordTypeDependencies(String miningProcessUuid,
                                                                           List<MiningProcessProvider> miningProcessProviders,
                                                                           List<AnalystCustomFieldDto> analystCustomFields) {
        ServiceContext serviceContext = serviceContextProvider.get();
        DataFabricDependencyFactory dependencyFactory = new DataFabricDependencyFactory(miningProcessUuid);
        try {
            Set<String> recordTypeUuids = findDependenciesInMiningProcessProviders(
                serviceContext,
                miningProcessProviders,
                analystCustomFields,
                /* analyzeDatasetFieldExpression= */ false
            );
            return recordTypeUuids.stream()
                .map(recordTypeUuid -> new DataFabricDependencyEntity(
                    recordTypeUuid,
                    DependentType.MINING_PROCESS,
                    miningProcessUuid
                )).collect(Collectors.toSet());
        } finally {
            long elapsedMs = dependencyFactory.elapsed();
            LOG.warn(" MiningDataDependencyCalculator.calculateRecordTypeDependencies() was completed in {} ms.", elapsedMs);
        }
    }

    /**
     * Updates the caller's current set in place and returns that same set, so the set must be
     * mutable. Example: current {A, B} and found {B, C} ends as {B, C}: A's entity is removed, B's
     * entity is kept as it was, and only C gets a new entity.
     */
    @Override
    public Set<DataFabricDependencyEntity> recalculateRecordTypeDependencies(
        String miningProcessUuid,
        Set<MiningProcessProvider> miningProcessProviders,
        List<AnalystCustomFieldDto> analystCustomFields,
        Set<DataFabricDependencyEntity> currentDependencies) {
        ServiceContext serviceContext = serviceContextProvider.get();
        DataFabricDependencyFactory dependencyFactory = new DataFabricDependencyFactory(miningProcessUuid);
        try {
            Set<String> recordTypeUuids = findDependenciesInMiningProcessProviders(
                serviceContext,
                miningProcessProviders,
                analystCustomFields,
                /* analyzeDatasetFieldExpression= */ false
            );
            // The snapshot is taken before removal. removeIf drops only entities whose UUID was
            // not found, so filtering against the snapshot never skips a found UUID that still
            // lacks an entity.
            Set<String> existingUuids = currentDependencies.stream()
                .map(DataFabricDependencyEntity::getRecordTypeUuid)
                .collect(Collectors.toSet());
            currentDependencies.removeIf(dependency -> !recordTypeUuids.contains(dependency.getRecordTypeUuid()));
            recordTypeUuids.stream()
                .filter(recordTypeUuid -> !existingUuids.contains(recordTypeUuid))
                .map(dependencyFactory::create)
                .forEach(currentDependencies::add);
            return currentDependencies;
        } finally {
            long elapsedMs = dependencyFactory.elapsed();
            LOG.warn(" MiningDataDependencyCalculator.recalculateRecordTypeDependencies() was completed in {} ms.", elapsedMs);
        }
    }

    /**
     * Rebuilds dependencies from providers alone. Analyst fields are passed as null, which the
     * finder treats as empty, and dataset custom field expressions are scanned instead.
     */
    public Set<DataFabricDependencyEntity> refreshRecordTypeDependencies(String miningProcessUuid,
                                                                         Set<MiningProcessProvider> miningProcessProviders) {
        ServiceContext serviceContext = serviceContextProvider.get();
        DataFabricDependencyFactory dependencyFactory = new DataFabricDependencyFactory(miningProcessUuid);
        try {
            Set<String> recordTypeUuids = findDependenciesInMiningProcessProviders(
                serviceContext,
                miningProcessProviders,
                null,
                /* analyzeDatasetFieldExpression= */ true
            );
            return recordTypeUuids.stream()
                .map(dependencyFactory::create)
                .collect(Collectors.toSet());
        } finally {
            long elapsedMs = dependencyFactory.elapsed();
            LOG.warn(" MiningDataDependencyCalculator.refreshRecordTypeDependencies() was completed in {} ms.", elapsedMs);
        }
    }

    /**
     * Scans only fields still marked valid and stores whether parsing succeeded, so a field whose
     * expression fails is marked invalid and skipped on later calls. Fields with a blank
     * expression keep their flag and add nothing.
     */
    void obtainRecordTypeUuidsInAnalystCustomFields(ServiceContext serviceContext,
                                                    Set<String> recordTypeUuids,
                                                    List<AnalystCustomFieldDto> analystCustomFields) {
        for (AnalystCustomFieldDto analystCustomField : analystCustomFields) {
            if (analystCustomField.isIsValid()) {
                String customFieldExpr = analystCustomField.getExpression();
                if (StringUtils.isBlank(customFieldExpr)) {
                    continue;
                }
                boolean isValidExpression = findRecordTypesInReferencedFields(serviceContext, recordTypeUuids, customFieldExpr);
                analystCustomField.setIsValid(isValidExpression);
            }
        }
    }

    /**
     * Order matters: providers are analyzed first to fill both the direct UUID set and the
     * relationship trees, then the trees are resolved and merged, then analyst fields add
     * expression references. The returned HashSet is mutable and holds each UUID once.
     */
    private Set<String> findDependenciesInMiningProcessProviders(
        ServiceContext serviceContext,
        Collection<MiningProcessProvider> miningProcessProviders,
        List<AnalystCustomFieldDto> analystCustomFields,
        boolean analyzeDatasetFieldExpression) {
        List<RelationshipTreeBuilder> relationshipTrees = new ArrayList<>();
        Set<String> recordTypeUuids = new HashSet<>();

        miningProcessProviders.forEach(mpp ->
            analyzeMiningProcessProvider(serviceContext, recordTypeUuids, analyzeDatasetFieldExpression, mpp, relationshipTrees)
        );

        // One cache serves all trees, so a relationship resolved for one provider is not looked up
        // again for another. Its target was added to the first tree's set when resolved, and the
        // per-tree sets are unioned here, so no UUID is lost.
        Map<String, SupportsReadOnlyReplicatedRecordType> relationshipUuidToRecordTypeCache = new HashMap<>();
        Set<String> relationshipRecordTypeUuids = relationshipTrees.stream()
            .flatMap(relationshipTree -> resolveRecordTypeUuidsInRelationshipPaths(relationshipUuidToRecordTypeCache, relationshipTree).stream())
            .collect(Collectors.toSet());
        recordTypeUuids.addAll(relationshipRecordTypeUuids);

        // A null or empty list skips the scan; refresh relies on this when it passes null.
        if (!CollectionUtils.isEmpty(analystCustomFields)) {
            obtainRecordTypeUuidsInAnalystCustomFields(serviceContext, recordTypeUuids, analystCustomFields);
        }
        return recordTypeUuids;
    }

    /**
     * Adds the dataset root directly and seeds a new tree rooted at it, so every provider gets its
     * own tree even when it has no fields or filters.
     */
    private void analyzeMiningProcessProvider(ServiceContext serviceContext,
                                              Set<String> recordTypeUuids,
                                              boolean analyzeDatasetFieldExpression,
                                              MiningProcessProvider miningProcessProvider,
                                              List<RelationshipTreeBuilder> relationshipTrees) {
        String rootRecordTypeUuid = miningProcessProvider.getDataset().getRootRecordTypeUuid();
        recordTypeUuids.add(rootRecordTypeUuid);
        RelationshipTreeBuilder relationshipTreeBuilder = new RelationshipTreeBuilder(rootRecordTypeUuid);
        relationshipTrees.add(relationshipTreeBuilder);
        miningProcessProvider.getMiningProcessFields().forEach(
            mpf -> analyzeMiningField(serviceContext, recordTypeUuids, analyzeDatasetFieldExpression, mpf, relationshipTreeBuilder)
        );
        analyzeMiningFilters(miningProcessProvider, relationshipTreeBuilder);
    }

    /**
     * The field's relationship path goes into the tree for later resolution, while its own record
     * type UUID, when not blank, is added at once. Custom field expressions are scanned only in
     * refresh mode, and their success flag is ignored here.
     */
    private void analyzeMiningField(ServiceContext serviceContext,
                                    Set<String> recordTypeUuids,
                                    boolean analyzeDatasetFieldExpression,
                                    MiningProcessField miningProcessField,
                                    RelationshipTreeBuilder relationshipTreeBuilder) {
        DatasetFieldEntity datasetFieldEntity = miningProcessField.getDatasetField();
        relationshipTreeBuilder.addRelationshipPath(datasetFieldEntity.getRelPathFromRoot());
        if (analyzeDatasetFieldExpression) {
            DatasetCustomFieldInfoEntity datasetCustomFieldInfo = datasetFieldEntity.getDatasetCustomFieldInfo();
            if (datasetCustomFieldInfo != null) {
                String customFieldExpr = datasetCustomFieldInfo.getExpression();
                if (StringUtils.isNotBlank(customFieldExpr)) {
                    findRecordTypesInReferencedFields(serviceContext, recordTypeUuids, customFieldExpr);
                }
            }
        }
        String recordTypeUuid = datasetFieldEntity.getRecordTypeUuid();
        if (StringUtils.isNotBlank(recordTypeUuid)) {
            recordTypeUuids.add(recordTypeUuid);
        }
    }

    /**
     * Missing filter settings, or JSON that deserializes to null, add no paths. Each filter's
     * field query info is treated as a slash-separated relationship path from the root.
     */
    private void analyzeMiningFilters(MiningProcessProvider miningProcessProvider,
                                      RelationshipTreeBuilder relationshipTreeBuilder) {
        MiningProcessProviderFiltersCfg filtersCfgSerialized = miningProcessProvider.getMiningProcessProviderFiltersCfg();
        if (filtersCfgSerialized != null) {
            MiningProcessProviderFilters filtersCfgDeserialized =
                miningProcessFiltersDeserializer.getFiltersFromJson(filtersCfgSerialized.getFiltersConfigJson());
            if (filtersCfgDeserialized == null) {
                return;
            }
            filtersCfgDeserialized.miningProcessProviderFilters().forEach(mpf -> {
                String fieldPath = mpf.fieldQueryInfo();
                relationshipTreeBuilder.addRelationshipPath(fieldPath);
            });
        }
    }

    /**
     * Extracts object references from the expression and keeps only those whose target type is a
     * record type. Any exception is logged and turned into false instead of propagating, so one
     * bad expression does not stop the whole calculation.
     */
    private boolean findRecordTypesInReferencedFields(ServiceContext serviceContext, Set<String> recordTypeUuids, String customFieldExpression) {
        try {
            List<ObjectReference> objectReferences = ExpressionBinderHelper.extractReferencesFromCustomFieldExpression(customFieldExpression, serviceContext);
            for (ObjectReference objectReference : objectReferences) {
                if (Type.RECORD_TYPE.equals(objectReference.toType)) {
                    recordTypeUuids.add(objectReference.toUuid.toString());
                }
            }
            return true;
        } catch (Exception error) {
            LOG.error("Failed to analyze the expression of AnalystCustomField: {}", customFieldExpression, error);
            return false;
        }
    }

    /**
     * The root's own UUID is not added here, since analyzeMiningProcessProvider already put it in
     * the main set; only targets reached through relationships are returned. The root definition
     * is fetched because relationships are looked up on the definition that owns them.
     */
    private Set<String> resolveRecordTypeUuidsInRelationshipPaths(Map<String, SupportsReadOnlyReplicatedRecordType> relationshipUuidToRecordTypeCache,
                                                                  RelationshipTreeBuilder relationshipTree) {
        Set<String> recordTypeUuids = new HashSet<>();
        RelationshipNode rootRecordTypeNode = relationshipTree.getRootNode();
        SupportsReadOnlyReplicatedRecordType recordTypeDefinition = getRecordTypeByUuid(rootRecordTypeNode.uuid);
        traverseRelationshipTree(recordTypeUuids, relationshipUuidToRecordTypeCache, recordTypeDefinition, rootRecordTypeNode.children.values());
        return recordTypeUuids;
    }

    // Resolves each relationship to its target record type, reusing cached lookups, and descends into its children.
    private void traverseRelationshipTree(Set<String> recordTypeUuids,
                                          Map<String, SupportsReadOnlyReplicatedRecordType> relationshipUuidToRecordTypeCache,
                                          SupportsReadOnlyReplicatedRecordType recordTypeDefinition,
                                          Collection<RelationshipNode> relationshipNodes) {
        // Leaf nodes end the recursion.
        if (CollectionUtils.isEmpty(relationshipNodes)) {
            return;
        }
        for (RelationshipNode relationshipNode : relationshipNodes) {
            // On a cache hit the target is reused for descent but not added again, since it was
            // added when first resolved.
            SupportsReadOnlyReplicatedRecordType targetRecordType = relationshipUuidToRecordTypeCache.get(relationshipNode.uuid);
            if (targetRecordType == null) {
                targetRecordType = getRecordTypeByRelationshipUuid(recordTypeDefinition, relationshipNode.uuid);
                // An unresolvable relationship is skipped together with its whole subtree, because
                // the children need this target's definition.
                if (targetRecordType == null) {
                    continue;
                }
                relationshipUuidToRecordTypeCache.put(relationshipNode.uuid, targetRecordType);
                recordTypeUuids.add(targetRecordType.getUuid());
            }
            // Children are resolved against this target record type, so for path A/B relationship
            // B is looked up on the record type that A leads to.
            traverseRelationshipTree(recordTypeUuids, relationshipUuidToRecordTypeCache, targetRecordType, relationshipNode.children.values());
        }
    }

    /**
     * Asks the relationship service for the relationship with this UUID on the given definition,
     * then loads its target record type. A failure is logged and yields null, and a null from the
     * nested lookup passes through unchanged.
     */
    SupportsReadOnlyReplicatedRecordType getRecordTypeByRelationshipUuid(
        SupportsReadOnlyReplicatedRecordType recordTypeDefinition, String relationshipUuid) {
        try {
            ReadOnlyRecordRelationship recordRelationship = relationshipServiceFactory.get()
                .getRelationshipFromDefinitionByUuid(recordTypeDefinition, relationshipUuid);
            return getRecordTypeByUuid(recordRelationship.getTargetRecordTypeUuid());
        } catch (Exception error) {
            LOG.error("Failed to obtain a target record type of relationship with uuid: '{}'", relationshipUuid, error);
        }
        return null;
    }

    /**
     * Returns the record type's definition, or null after logging when the facade call or the
     * definition access throws.
     */
    SupportsReadOnlyReplicatedRecordType getRecordTypeByUuid(String recordTypeUuid) {
        try {
            RecordType recordType = recordTypeFacade.getRecordTypeByUuid(recordTypeUuid);
            return recordType.getDefinition();
        } catch (Exception error) {
            LOG.error("Failed to obtain a record type with uuid: '{}'", recordTypeUuid, error);
        }
        return null;
    }

    /**
     * A per-call helper that holds the mining process UUID stamped on each entity it creates and a
     * stopwatch started at construction.
     */
    private static final class DataFabricDependencyFactory {
        private final String miningProcessUuid;
        private final Stopwatch stopwatch = Stopwatch.createStarted();

        private DataFabricDependencyFactory(String miningProcessUuid) {
            this.miningProcessUuid = miningProcessUuid;
        }

        private DataFabricDependencyEntity create(String recordTypeUuid) {
            return new DataFabricDependencyEntity(
                recordTypeUuid,
                DependentType.MINING_PROCESS,
                miningProcessUuid
            );
        }

        /**
         * Stops the stopwatch before reading it. Guava's Stopwatch throws if it is stopped twice,
         * so each factory is read only once, in its caller's finally block.
         */
        private long elapsed() {
            return stopwatch.stop().elapsed(TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A tree node: the root holds a record type UUID and each descendant a relationship UUID.
     * Children are keyed by UUID, so paths that share a prefix share nodes.
     */
    private static final class RelationshipNode {
        private final String uuid;
        private final Map<String, RelationshipNode> children = new HashMap<>();

        private RelationshipNode(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Returns the existing child when one is present, so adding A/B and then A/C yields a
         * single A node with children B and C.
         */
        private RelationshipNode addRelationshipNode(String uuid) {
            children.putIfAbsent(uuid, new RelationshipNode(uuid));
            return children.get(uuid);
        }
    }

    private static final class RelationshipTreeBuilder {
        private final RelationshipNode rootNode;

        private RelationshipTreeBuilder(String rootRecordTypeUuid) {
            rootNode = new RelationshipNode(rootRecordTypeUuid);
        }

        /**
         * Blank paths add nothing. The path is trimmed and split on slashes, and each segment
         * becomes or reuses a child of the previous node, so " r1/r2 " puts r2 under r1 under the
         * root.
         */
        private void addRelationshipPath(String relationshipPath) {
            if (StringUtils.isBlank(relationshipPath)) {
                return;
            }
            RelationshipNode current = rootNode;
            for (String uuid : relationshipPath.trim().split("/")) {
                current = current.addRelationshipNode(uuid);
            }
        }

        private RelationshipNode getRootNode() {
            return rootNode;
        }
    }
}
