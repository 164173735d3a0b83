// Stand-in for the host's record data provider factories (CASE / EVENT) over the record catalogue.
package com.torneno.record.mining;

import com.appian.objects.InMemoryObjectStoreClient;
import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderFactory;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.record.catalogue.CatalogueField;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class RecordMiningDataProviderFactory implements MiningDataProviderFactory {
  public static final String CASE_FACTORY_UUID = "record-case-data-provider";
  public static final String EVENT_FACTORY_UUID = "record-event-data-provider";
  static final String DATE_FORMAT = "yyyy-MM-dd";
  static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

  private final RecordCatalogue catalogue;
  private final InMemoryObjectStoreClient adsExportObjectStore;
  private final MiningDataProvider.ProviderType type;
  private final String factoryUuid;

  public RecordMiningDataProviderFactory(RecordCatalogue catalogue, InMemoryObjectStoreClient adsExportObjectStore,
      MiningDataProvider.ProviderType type, String factoryUuid) {
    this.catalogue = catalogue;
    this.adsExportObjectStore = adsExportObjectStore;
    this.type = type;
    this.factoryUuid = factoryUuid;
  }

  @Override
  public String getFactoryUuid() {
    return factoryUuid;
  }

  @Override
  public MiningDataProvider getDataProviderForUuid(String dataSourceUuid, String recordUuid,
      List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> otherSelectedFields,
      List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> otherAnalystCustomFields,
      MiningProcessProviderFilters filters, MiningProcessProviderFilters otherFilters) throws MiningDataProviderException {
    return new RecordMiningDataProvider(catalogue, adsExportObjectStore, type, dataSourceUuid,
        getFieldInfosForFieldPaths(dataSourceUuid, recordUuid, selectedFields, analystCustomFields), analystCustomFields, filters);
  }

  /** Selected fields first (in the given order), then the analyst custom fields (path = custom field uuid). */
  @Override
  public List<MiningDataFieldInfo> getFieldInfosForFieldPaths(String dataSourceUuid, String recordUuid,
      List<MiningUserSelectedField> selectedFields, List<AnalystCustomFieldDto> analystCustomFields) throws MiningDataProviderException {
    if (catalogue.find(dataSourceUuid) == null) {
      throw new MiningDataProviderException("Record type not found: " + dataSourceUuid);
    }
    List<MiningDataFieldInfo> infos = new ArrayList<>();
    for (MiningUserSelectedField selectedField : selectedFields == null ? List.<MiningUserSelectedField>of() : selectedFields) {
      infos.add(fieldInfo(dataSourceUuid, selectedField));
    }
    for (AnalystCustomFieldDto customField : analystCustomFields == null ? List.<AnalystCustomFieldDto>of() : analystCustomFields) {
      infos.add(customFieldInfo(dataSourceUuid, customField));
    }
    return infos;
  }

  @Override
  public int countDataRows(String dataSourceUuid, String recordUuid, List<MiningUserSelectedField> selectedFields,
      List<MiningUserSelectedField> otherSelectedFields, MiningProcessProviderFilters filters, MiningProcessProviderFilters otherFilters,
      List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> otherAnalystCustomFields) throws MiningDataProviderException {
    return getDataProviderForUuid(dataSourceUuid, recordUuid, selectedFields, otherSelectedFields, analystCustomFields,
        otherAnalystCustomFields, filters, otherFilters).countDataRows();
  }

  private MiningDataFieldInfo fieldInfo(String dataSourceUuid, MiningUserSelectedField selectedField) {
    String path = selectedField.getFieldPath();
    RecordPropertyQueryInfo queryInfo = new RecordPropertyQueryInfo(path);
    RecordTypeDefinition recordType = catalogue.find(dataSourceUuid);
    for (String relationshipUuid : queryInfo.getRelationshipPathToProperty()) {
      ReadOnlyRecordRelationship relationship = RecordCatalogue.relationship(recordType, relationshipUuid);
      if (relationship == null) {
        return MiningDataFieldInfo.createInvalidFieldInfo(path, null, true);
      }
      recordType = catalogue.find(relationship.getTargetRecordTypeUuid());
      if (recordType == null) {
        return MiningDataFieldInfo.createInvalidFieldInfo(path, relationship.getTargetRecordTypeUuid(), true);
      }
    }
    CatalogueField field = RecordCatalogue.field(recordType, queryInfo.getRecordPropertyUuid());
    if (field == null) {
      return MiningDataFieldInfo.createInvalidFieldInfo(path, recordType.getUuid(), false);
    }
    String name = StringUtils.isNotBlank(selectedField.getFieldNameOverride()) ? selectedField.getFieldNameOverride() : field.displayName();
    MiningDataSemanticType semanticType = Stream.of(selectedField.getFieldSemanticTypeOverride(), field.semantic(),
        MiningDataUtils.getDefaultMiningDataSemanticForType(field.type()), MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE)
        .filter(s -> s != null).findFirst().get();
    return MiningDataFieldInfo.builder()
        .setFieldPath(path)
        .setFieldType(field.type())
        .setFieldLength(field.length())
        .setSemantic(semantic(name, semanticType, field.type()))
        .setFieldName(name)
        .setDescription(selectedField.getDescriptionOverride())
        .setDataSourceUuid(recordType.getUuid())
        .build();
  }

  private static MiningDataFieldInfo customFieldInfo(String dataSourceUuid, AnalystCustomFieldDto customField) {
    if (!customField.isIsValid()) {
      return MiningDataFieldInfo.createInvalidFieldInfoAnalystCustomField(customField.getUuid(), dataSourceUuid);
    }
    Type type = Type.getType(customField.getReturnType());
    return MiningDataFieldInfo.builder()
        .setFieldPath(customField.getUuid())
        .setFieldType(type)
        .setFieldLength(customField.getFieldLength())
        .setSemantic(semantic(customField.getDisplayName(), MiningDataUtils.getCustomFieldSemantic(customField).getSemanticType(), type))
        .setFieldName(customField.getDisplayName())
        .setDescription(customField.getDescription())
        .setDataSourceUuid(dataSourceUuid)
        .setIsAnalystCustomField(true)
        .build();
  }

  /** Timestamp semantics carry the format the providers write values in. */
  static MiningDataSemantic semantic(String name, MiningDataSemanticType semanticType, Type type) {
    String format = semanticType.isTimestamp() ? (type == Type.DATE ? DATE_FORMAT : DATE_TIME_FORMAT) : null;
    return new MiningDataSemantic(name, semanticType, format);
  }
}
