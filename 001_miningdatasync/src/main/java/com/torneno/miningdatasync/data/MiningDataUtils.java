/*
 * Static helpers for analyst custom fields: deriving a field's MiningDataSemantic from its
 * explicit semantic or its return type, turning dataset field entities or a record-array Value
 * into AnalystCustomFieldDto lists, appending their display names to row keys, and finding the
 * record fields an expression references by parsing it and running record-binding discovery.
 * Nothing is kept between calls apart from the logger and a fixed type-to-semantic map.
 */
package com.torneno.miningdatasync.data;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;
import com.torneno.core.expr.portable.cdt.RecordFieldTemplateType;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity;
import com.torneno.dataset.entities.DatasetFieldEntity;
import com.torneno.record.service.visitor.DiscoverAllRecordBindings;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MiningDataUtils {
  private static final Logger LOG = LoggerFactory.getLogger(MiningDataUtils.class);

  /**
   * Fallback semantic when a custom field has none: text, boolean, user and group values are
   * categorical, integers and doubles numeric, dates, timestamps and times descriptive; get
   * returns null for any type not listed.
   */
  private static final Map<Type, MiningDataSemanticType> APPIAN_TYPE_TO_DEFAULT_MINING_DATA_SEMANTIC_MAP = Map.of(
    Type.STRING, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
    Type.INTEGER, MiningDataSemanticType.NUMERIC_ATTRIBUTE,
    Type.DOUBLE, MiningDataSemanticType.NUMERIC_ATTRIBUTE,
    // TODO: May need to check if field is actually a timestamp
    Type.DATE, MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE,
    Type.TIMESTAMP, MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE,
    Type.BOOLEAN, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
    Type.USERNAME, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
    Type.GROUP, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
    // TODO: May need to check if field is actually a time (not date) field
    Type.TIME, MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE
  );

  private MiningDataUtils() {
  }

  /**
   * Names the semantic after the field's display name, with null idx and format. Example: an
   * INTEGER return type with no semantic gives NUMERIC_ATTRIBUTE, while an unlisted return type
   * with no semantic ends as DESCRIPTIVE_ATTRIBUTE.
   */
  public static MiningDataSemantic getCustomFieldSemantic(AnalystCustomFieldDto analystCustomFieldDto) {
    // If the semantic is blank on the custom field, use the default semantic for the AnalystCustomFieldDto return type
    Type appianType = Type.getType(analystCustomFieldDto.getReturnType());
    // Failing here keeps a null type away from the Map.of lookup, whose get throws
    // NullPointerException on a null key.
    if (appianType == null){
      throw new IllegalStateException("Unexpected null type in Analyst Custom Field: " + analystCustomFieldDto);
    }
    // An explicit semantic is matched by constant name through the enum's built-in
    // valueOf(String), such as "CASE_ID", the form convertMiningProcessFieldToDto stores; an
    // unknown name throws IllegalArgumentException.
    MiningDataSemanticType semanticType = analystCustomFieldDto.getSemantic() == null
        ? getDefaultMiningDataSemanticForType(appianType)
        : MiningDataSemanticType.valueOf(analystCustomFieldDto.getSemantic());

    // Use Descriptive Attribute as the default semantic if we were unable to determine the semantic
    if (semanticType == null) {
      semanticType = MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
    }
    return new MiningDataSemantic(analystCustomFieldDto.getDisplayName(), semanticType);
  }

  /**
   * Returns null for a type outside the map, so callers must supply their own fallback as
   * getCustomFieldSemantic does.
   */
  public static MiningDataSemanticType getDefaultMiningDataSemanticForType(Type appianType) {
    return APPIAN_TYPE_TO_DEFAULT_MINING_DATA_SEMANTIC_MAP.get(appianType);
  }

  /**
   * Appends in place and returns the same list, so the list must be mutable; duplicate display
   * names are appended as they come.
   */
  public static List<String> addAnalystFieldsToDataRowKeys(List<String> rowHeaderKeys, List<AnalystCustomFieldDto> analystCustomFields) {
    for (AnalystCustomFieldDto analystField : analystCustomFields) {
      rowHeaderKeys.add(analystField.getDisplayName());
    }
    return rowHeaderKeys;
  }

  /**
   * Yields one DTO per field carrying custom-field info; other fields are skipped, so the result
   * can be shorter than the input, and its order follows the set's iteration order.
   */
  public static List<AnalystCustomFieldDto> convertMiningProcessFieldToDto(Set<MiningProcessField> miningProcessFields, String datasetUuid) {
    List<AnalystCustomFieldDto> analystCustomFieldDtos = new ArrayList<>();

    for (MiningProcessField miningProcessField : miningProcessFields) {
      DatasetFieldEntity datasetField = miningProcessField.getDatasetField();
      DatasetCustomFieldInfoEntity datasetCustomFieldInfo = datasetField.getDatasetCustomFieldInfo();

      AnalystCustomFieldDto analystCustomFieldDto = new AnalystCustomFieldDto();
      if (datasetCustomFieldInfo != null) {
        // id comes from the custom-field info while datasetFieldId and uuid come from the dataset
        // field, so the DTO carries both identities.
        analystCustomFieldDto.setId(datasetCustomFieldInfo.getId());
        analystCustomFieldDto.setRecordUuid(datasetUuid);
        analystCustomFieldDto.setDatasetFieldId(datasetField.getId());
        analystCustomFieldDto.setUuid(datasetField.getUuid());
        analystCustomFieldDto.setDescription(datasetField.getDescription());
        analystCustomFieldDto.setDisplayName(datasetField.getDisplayName());

        analystCustomFieldDto.setFieldTemplateType(datasetCustomFieldInfo.getFieldTemplateType());
        analystCustomFieldDto.setDefaultValue(Type.STRING.valueOf(datasetCustomFieldInfo.getDefaultValue()));

        analystCustomFieldDto.setExpression(datasetCustomFieldInfo.getExpression());
        analystCustomFieldDto.setReturnType(datasetCustomFieldInfo.getReturnType());

        // A field without semantic gives a null semantic, so the return type's default applies.
        analystCustomFieldDto.setSemantic(miningProcessField.getSemantic() == null ? null : miningProcessField.getSemantic().name());

        analystCustomFieldDtos.add(analystCustomFieldDto);
      }
    }

    return analystCustomFieldDtos;
  }

  /**
   * Expects the Value to hold a Record array; a null or empty array gives an empty list, and null
   * elements are dropped before conversion.
   */
  public static List<AnalystCustomFieldDto> getAnalystCustomFieldsFromValue(Value analystCustomFieldsAsValue) {
    com.torneno.core.data.Record[] analystCustomFieldRecords = (com.torneno.core.data.Record[]) analystCustomFieldsAsValue.getValue();
    if (analystCustomFieldRecords != null && analystCustomFieldRecords.length > 0) {
      return Arrays.stream(analystCustomFieldRecords)
          .filter(Objects::nonNull)
          .map(MiningDataUtils::convertFromRecord)
          .collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  public static AnalystCustomFieldDto convertFromRecord(com.torneno.core.data.Record analystCustomFieldRecord) {
    // Reinterprets the generic record as a Value of the analyst custom field type, which the DTO
    // constructor then wraps.
    Value value = Type.getType(AnalystCustomFieldDtoConstants.QNAME).valueOf(analystCustomFieldRecord);
    return new AnalystCustomFieldDto(value);
  }

  /**
   * Flattens the query strings of every referenced record into one list; each dictionary value
   * holds a String array. An expression that fails to parse or references nothing gives an empty
   * list.
   */
  public static List<String> getReferencedQueryInfosForAnalystCustomField(AnalystCustomFieldDto analystCustomFieldDto, ExpressionEnvironment expressionEnvironment) {
    List<String> referencedFieldQueryInfos = new ArrayList<>();
    ImmutableDictionary recordToReferencedFieldsMap = getReferencedRecordFieldsForAnalystField(analystCustomFieldDto.getExpression(), expressionEnvironment);

    if (recordToReferencedFieldsMap != null && !recordToReferencedFieldsMap.isEmpty()) {
      for (Value queryInfosAsValue : recordToReferencedFieldsMap.values()) {
        String[] referencedFieldInfos = (String[]) queryInfosAsValue.getValue();
        referencedFieldQueryInfos.addAll(Arrays.asList(referencedFieldInfos));
      }
    }

    return referencedFieldQueryInfos;
  }

  public static ImmutableDictionary getReferencedRecordFieldsForAnalystField(String expression, ExpressionEnvironment expressionEnvironment) {
    try {
      Tree parseTree = ParseFactory.create(expression).getParseTree();
      Map<String, ImmutableDictionary> discoveryResults = DiscoverAllRecordBindings.getOldTreeVisitorResultsMap(expressionEnvironment, parseTree);
      // Can be null when discovery has no record-fields entry, which is why the caller checks for
      // null as well as empty.
      return discoveryResults.get(DiscoverAllRecordBindings.RECORD_FIELDS_KEY);
    } catch (ScriptException e) {
      // A parse or discovery failure is logged only at debug level and treated as referencing no
      // fields.
      LOG.debug("Failed to find referenced record fields in the expression: " + expression, e);
      return ImmutableDictionary.empty();
    }
  }

  public static RecordFieldTemplateType convertFromDatasetCustomFieldTemplateType(DatasetCustomFieldTemplateType datasetCustomFieldTemplateType) {
    // The three shared template kinds map one to one and every other kind becomes NA; a null
    // argument throws NullPointerException from the switch.
    switch (datasetCustomFieldTemplateType) {
      case DATE_DIFF:
        return RecordFieldTemplateType.DATE_DIFF;
      case DEFAULT_VALUE:
        return RecordFieldTemplateType.DEFAULT_VALUE;
      case AGGREGATION:
        return RecordFieldTemplateType.AGGREGATION;
      default:
        return RecordFieldTemplateType.NA;
    }
  }

}
