// Stand-in for the host's record configuration: record catalogue, record services and CASE/EVENT data provider factories.
package com.torneno.record;

import com.appian.objects.InMemoryObjectStoreClient;
import com.torneno.common.config.AppianPersistenceSpringConfig;
import com.torneno.core.data.RecordFieldData;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderFactory;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.mining.RecordMiningDataProviderFactory;
import com.torneno.record.reference.supplier.RecordFieldDataSupplier;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.service.RecordRelationshipService;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianPersistenceSpringConfig.class)
public class RecordCommonSpringConfig {

  @Bean
  public RecordCatalogue recordCatalogue(SessionFactory sessionFactory) {
    return new RecordCatalogue(sessionFactory);
  }

  @Bean
  public RecordTypeDefinitionService recordTypeDefinitionService(RecordCatalogue catalogue) {
    return new RecordTypeDefinitionService() {
      @Override
      public RecordTypeDefinition getByUuid_readOnly(String recordTypeUuid) throws ObjectNotFoundException {
        return catalogue.require(recordTypeUuid);
      }

      @Override
      public RoleMap getRoleMapWithProdDataSteward(Long recordTypeId) throws ObjectNotFoundException {
        List<RoleMapEntry> entries = new ArrayList<>(catalogue.requireById(recordTypeId).getRoleMapEntries());
        RecordTypeDefinition.ALL_DATA_STEWARD_ROLES.stream()
            .filter(role -> entries.stream().noneMatch(entry -> entry.getRole().equals(role)))
            .forEach(role -> entries.add(new RoleMapEntry(role, List.of(), List.of())));
        return new RoleMap(entries);
      }
    };
  }

  @Bean
  public RecordTypeFacade recordTypeFacade(RecordCatalogue catalogue) {
    return recordTypeUuid -> new RecordType(known(catalogue.find(recordTypeUuid), recordTypeUuid));
  }

  @Bean
  public ReplicatedRecordTypeLookup replicatedRecordTypeLookup(RecordCatalogue catalogue) {
    return catalogue::require;
  }

  @Bean
  public RecordFieldDataSupplier recordFieldDataSupplier(RecordCatalogue catalogue) {
    return (recordFieldUuid, rootRecordTypeUuid, relationshipPath, queryContext) -> {
      RecordFieldData data = catalogue.fieldData(rootRecordTypeUuid, relationshipPath, recordFieldUuid);
      return data.isValid() ? data : null;
    };
  }

  @Bean
  public RelationshipServiceFactory relationshipServiceFactory(RecordCatalogue catalogue) {
    RecordRelationshipService service = new RecordRelationshipService() {
      @Override
      public ReadOnlyRecordRelationship getRelationshipFromDefinitionByUuid(SupportsReadOnlyReplicatedRecordType recordType, String relationshipUuid) {
        return known(RecordCatalogue.relationship(recordType, relationshipUuid), relationshipUuid);
      }

      @Override
      public List<RecordRelationshipInfo> getRelationshipInfoPath(List<String> relationshipUuids, RecordTypeDefinition recordType) {
        List<RecordRelationshipInfo> path = new ArrayList<>();
        SupportsReadOnlyReplicatedRecordType current = recordType;
        for (String relationshipUuid : relationshipUuids) {
          String targetUuid = getRelationshipFromDefinitionByUuid(current, relationshipUuid).getTargetRecordTypeUuid();
          current = known(catalogue.find(targetUuid), targetUuid);
          path.add(new RecordRelationshipInfo(current));
        }
        return path;
      }
    };
    return () -> service;
  }

  @Bean
  public MiningDataProviderFactory caseRecordDataProviderFactory(RecordCatalogue catalogue, InMemoryObjectStoreClient adsExportObjectStore) {
    return new RecordMiningDataProviderFactory(catalogue, adsExportObjectStore, MiningDataProvider.ProviderType.CASE,
        RecordMiningDataProviderFactory.CASE_FACTORY_UUID);
  }

  @Bean
  public MiningDataProviderFactory eventRecordDataProviderFactory(RecordCatalogue catalogue, InMemoryObjectStoreClient adsExportObjectStore) {
    return new RecordMiningDataProviderFactory(catalogue, adsExportObjectStore, MiningDataProvider.ProviderType.EVENT,
        RecordMiningDataProviderFactory.EVENT_FACTORY_UUID);
  }

  private static <T> T known(T found, String uuid) {
    if (found == null) {
      throw new IllegalArgumentException("Unknown record type or relationship: " + uuid);
    }
    return found;
  }
}
