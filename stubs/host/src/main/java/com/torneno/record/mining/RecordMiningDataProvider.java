// Stand-in for the host's record data provider: filtered catalogue rows of the selected fields, semantics and counts,
// as CSV rows or as a parquet dump.
package com.torneno.record.mining;

import blue.strategic.parquet.ParquetWriter;
import com.appian.objects.InMemoryObjectStoreClient;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;
import com.torneno.miningdatasync.data.MiningDataConsumer;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderProductMetrics;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessAlertType;
import com.torneno.miningdatasync.data.MiningProcessFilterOperator;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.objectstorage.ObjectStorageClientType;
import com.torneno.record.catalogue.CatalogueRelationship;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.PrimitiveType.PrimitiveTypeName;
import org.apache.parquet.schema.Types;

public class RecordMiningDataProvider implements MiningDataProvider {
  /** Rows missing a value for one of these are left out (counted as excluded by the null value filter). */
  private static final Set<MiningDataSemanticType> REQUIRED = Set.of(MiningDataSemanticType.CASE_ID,
      MiningDataSemanticType.ACTION, MiningDataSemanticType.START, MiningDataSemanticType.COMPLETE);
  private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern(RecordMiningDataProviderFactory.DATE_TIME_FORMAT);

  private final RecordCatalogue catalogue;
  private final InMemoryObjectStoreClient adsExportObjectStore;
  private final ProviderType type;
  private final String dataSourceUuid;
  private final Map<String, AnalystCustomFieldDto> customFields = new HashMap<>();
  private final Map<String, List<String>> customFieldReferences = new HashMap<>();
  private final MiningProcessProviderFilters filters;
  private List<MiningDataFieldInfo> fieldInfos;
  private MiningDataProviderProductMetrics productMetrics;
  private int excludedRows;

  public RecordMiningDataProvider(RecordCatalogue catalogue, InMemoryObjectStoreClient adsExportObjectStore, ProviderType type,
      String dataSourceUuid, List<MiningDataFieldInfo> fieldInfos, List<AnalystCustomFieldDto> analystCustomFields,
      MiningProcessProviderFilters filters) {
    this.catalogue = catalogue;
    this.adsExportObjectStore = adsExportObjectStore;
    this.type = type;
    this.dataSourceUuid = dataSourceUuid;
    this.fieldInfos = fieldInfos;
    this.filters = filters;
    if (analystCustomFields != null) {
      ExpressionEnvironment environment = AppianScriptContextBuilder.init().buildTop().getExpressionEnvironment();
      for (AnalystCustomFieldDto customField : analystCustomFields) {
        customFields.put(customField.getUuid(), customField);
        customFieldReferences.put(customField.getUuid(),
            MiningDataUtils.getReferencedQueryInfosForAnalystCustomField(customField, environment));
      }
    }
  }

  /**
   * Writes the rows of the CSV writer as one parquet file into the ADS export store: a text column per valid field,
   * named by its path with "/" as "--". Returns the file's folder under the store's prefix.
   */
  @Override
  public String dumpParquetFiles() {
    List<MiningDataFieldInfo> infos = validInfos();
    Types.MessageTypeBuilder schema = Types.buildMessage();
    infos.forEach(info -> schema.optional(PrimitiveTypeName.BINARY).as(LogicalTypeAnnotation.stringType()).named(column(info)));
    String folder = "exports/" + dataSourceUuid + "/" + UUID.randomUUID() + "/";
    try {
      Path file = Files.createTempFile("dump", ".parquet");
      Files.delete(file);
      try (ParquetWriter<Map<String, Object>> writer = ParquetWriter.writeFile(schema.named("row"), file.toFile(),
          (row, values) -> infos.forEach(info -> {
            Object value = row.get(info.getFieldName());
            if (value != null) {
              values.write(column(info), value.toString());
            }
          }))) {
        for (Map<String, Object> row : rows()) {
          writer.write(row);
        }
      }
      adsExportObjectStore.putObject(folder + "part-0.parquet", Files.readAllBytes(file));
      Files.delete(file);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return ObjectStorageClientType.ADS_EXPORT.prefix + "/" + folder;
  }

  private static String column(MiningDataFieldInfo info) {
    return info.getFieldPath().replace("/", "--");
  }

  @Override
  public String getDataSourceUuid() {
    return dataSourceUuid;
  }

  @Override
  public List<String> getDataRowKeys() {
    return validInfos().stream().map(MiningDataFieldInfo::getFieldName).toList();
  }

  @Override
  public List<MiningDataFieldInfo> getSelectedFieldInfos() {
    return fieldInfos;
  }

  /**
   * Counts the distinct values of each field over the rows: a categorical field above the catalogue's limit is
   * remapped to DESCRIPTIVE_ATTRIBUTE with an alert (the provider keeps the remapped infos); the distinct ACTION
   * count is reported for EVENT providers.
   */
  @Override
  public FieldValidationResult validateSelectedFields() {
    long start = System.currentTimeMillis();
    List<Map<String, Object>> rows = rows();
    int limit = catalogue.getUniqueValuesLimit();
    int distinctActions = 0;
    boolean actionExceeded = false;
    long categoricalRemapped = 0;
    long eventUserRemapped = 0;
    List<MiningDataFieldInfo> validated = new ArrayList<>();
    for (MiningDataFieldInfo info : fieldInfos) {
      if (!info.isInvalid()) {
        MiningDataSemanticType semanticType = info.getSemantic().getSemanticType();
        long distinct = rows.stream().map(row -> row.get(info.getFieldName())).distinct().count();
        if (semanticType == MiningDataSemanticType.ACTION) {
          distinctActions = (int) distinct;
          actionExceeded = distinct > limit;
        } else if (semanticType.isCategorical() && distinct > limit) {
          if (semanticType == MiningDataSemanticType.EVENT_USER) {
            eventUserRemapped++;
          } else {
            categoricalRemapped++;
          }
          validated.add(remapToDescriptive(info));
          continue;
        }
      }
      validated.add(info);
    }
    fieldInfos = validated;
    productMetrics = new MiningDataProviderProductMetrics(actionExceeded, categoricalRemapped, eventUserRemapped, excludedRows);
    return new FieldValidationResult(validated, type == ProviderType.EVENT ? distinctActions : 0, System.currentTimeMillis() - start);
  }

  @Override
  public void retrieveDataRows(MiningDataConsumer consumer) {
    rows().forEach(consumer::onRecordInstance);
  }

  @Override
  public int countDataRows() {
    return rows().size();
  }

  /** One semantic per row key, indexed by column. */
  @Override
  public List<MiningDataSemantic> getSemantics() {
    List<MiningDataFieldInfo> infos = validInfos();
    List<MiningDataSemantic> semantics = new ArrayList<>();
    for (int i = 0; i < infos.size(); i++) {
      MiningDataSemantic semantic = infos.get(i).getSemantic();
      semantics.add(new MiningDataSemantic((long) i, semantic.getName(), semantic.getSemanticType(), semantic.getFormat()));
    }
    return semantics;
  }

  @Override
  public ProviderType getType() {
    return type;
  }

  @Override
  public MiningDataProviderProductMetrics getProductMetrics() {
    if (productMetrics == null) {
      validateSelectedFields();
    }
    return productMetrics;
  }

  private List<MiningDataFieldInfo> validInfos() {
    return fieldInfos.stream().filter(info -> !info.isInvalid()).toList();
  }

  private static MiningDataFieldInfo remapToDescriptive(MiningDataFieldInfo info) {
    return MiningDataFieldInfo.builder()
        .setFieldPath(info.getFieldPath())
        .setFieldType(info.getFieldType())
        .setFieldLength(info.getFieldLength())
        .setSemantic(new MiningDataSemantic(info.getSemantic().getName(), MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE))
        .setFieldName(info.getFieldName())
        .setDescription(info.getDescription())
        .setDataSourceUuid(info.getDataSourceUuid())
        .setIsAnalystCustomField(info.isAnalystCustomField())
        .setIsRequired(info.isRequired())
        .setFieldAlerts(Set.of(MiningProcessAlertType.AUTO_REMAPPED_TO_DESCRIPTIVE))
        .build();
  }

  /** The catalogue rows passing the filters, keyed by field name, in catalogue order. */
  private List<Map<String, Object>> rows() {
    List<MiningDataFieldInfo> infos = validInfos();
    List<Map<String, Object>> result = new ArrayList<>();
    int excluded = 0;
    for (Map<String, Object> row : catalogue.getRows(dataSourceUuid)) {
      if (!matches(row)) {
        continue;
      }
      Map<String, Object> out = new LinkedHashMap<>();
      boolean missingRequired = false;
      for (MiningDataFieldInfo info : infos) {
        Object value = info.isAnalystCustomField() ? customFieldValue(row, info.getFieldPath()) : value(row, info.getFieldPath());
        missingRequired |= value == null && REQUIRED.contains(info.getSemantic().getSemanticType());
        out.put(info.getFieldName(), format(value));
      }
      if (missingRequired) {
        excluded++;
      } else {
        result.add(out);
      }
    }
    excludedRows = excluded;
    return result;
  }

  /** Value at "rel1/.../fieldUuid" from a root row, joining rows over the relationships' join fields. */
  private Object value(Map<String, Object> row, String path) {
    String[] parts = path.split("/");
    RecordTypeDefinition recordType = catalogue.find(dataSourceUuid);
    Map<String, Object> current = row;
    for (int i = 0; i < parts.length - 1 && current != null; i++) {
      CatalogueRelationship relationship = (CatalogueRelationship) RecordCatalogue.relationship(recordType, parts[i]);
      if (relationship == null || relationship.sourceFieldUuid() == null) {
        return null;
      }
      Object key = current.get(relationship.sourceFieldUuid());
      current = catalogue.getRows(relationship.targetRecordTypeUuid()).stream()
          .filter(target -> key != null && key.equals(target.get(relationship.targetFieldUuid())))
          .findFirst().orElse(null);
      recordType = catalogue.find(relationship.targetRecordTypeUuid());
    }
    return current == null ? null : current.get(parts[parts.length - 1]);
  }

  /** The first field the expression references, else the default value. */
  private Object customFieldValue(Map<String, Object> row, String customFieldUuid) {
    List<String> references = customFieldReferences.get(customFieldUuid);
    Object value = references == null || references.isEmpty() ? null : value(row, references.get(0));
    Value defaultValue = customFields.get(customFieldUuid).getDefaultValue();
    return value != null || defaultValue == null || defaultValue.isNull() ? value : defaultValue.getValue();
  }

  private static Object format(Object value) {
    if (value instanceof java.sql.Date || value instanceof LocalDate) {
      return value.toString();
    }
    if (value instanceof Date date) {
      value = new Timestamp(date.getTime()).toLocalDateTime();
    }
    return value instanceof LocalDateTime dateTime ? dateTime.format(DATE_TIME) : value;
  }

  private boolean matches(Map<String, Object> row) {
    if (filters == null || filters.miningProcessProviderFilters().isEmpty()) {
      return true;
    }
    Predicate<MiningProcessProviderFilter> test = filter -> test(filter, format(value(row, filter.fieldQueryInfo())));
    return filters.applyAllFilters()
        ? filters.miningProcessProviderFilters().stream().allMatch(test)
        : filters.miningProcessProviderFilters().stream().anyMatch(test);
  }

  private static boolean test(MiningProcessProviderFilter filter, Object value) {
    Object operand = storage(filter.value());
    String text = Objects.toString(value, null);
    String operandText = Objects.toString(operand, "");
    switch (filter.operator()) {
      case IS_NULL:
        return value == null;
      case NOT_NULL:
        return value != null;
      case IN:
      case NOT_IN:
        boolean in = value != null && list(operand).stream().anyMatch(item -> compare(value, format(item)) == 0);
        return filter.operator() == MiningProcessFilterOperator.IN ? in : value != null && !in;
      default:
        break;
    }
    if (value == null) {
      return false;
    }
    switch (filter.operator()) {
      case EQUALS:
        return compare(value, format(operand)) == 0;
      case NOT_EQUALS:
        return compare(value, format(operand)) != 0;
      case GREATER_THAN:
        return compare(value, format(operand)) > 0;
      case GREATER_THAN_OR_EQUAL:
        return compare(value, format(operand)) >= 0;
      case LESS_THAN:
        return compare(value, format(operand)) < 0;
      case LESS_THAN_OR_EQUAL:
        return compare(value, format(operand)) <= 0;
      case BETWEEN:
        return compare(value, format(operand)) >= 0 && compare(value, format(storage(filter.secondaryValue()))) <= 0;
      case INCLUDES:
        return text.contains(operandText);
      case NOT_INCLUDES:
        return !text.contains(operandText);
      case STARTS_WITH:
        return text.startsWith(operandText);
      case NOT_STARTS_WITH:
        return !text.startsWith(operandText);
      case ENDS_WITH:
        return text.endsWith(operandText);
      case NOT_ENDS_WITH:
        return !text.endsWith(operandText);
      default:
        throw new UnsupportedOperationException("Filter operator not supported by the stand-in: " + filter.operator());
    }
  }

  private static Object storage(Value value) {
    return value == null || value.isNull() ? null : value.getValue();
  }

  private static List<?> list(Object operand) {
    List<?> items = operand instanceof Object[] array ? Arrays.asList(array) : operand == null ? List.of() : List.of(operand);
    return items.stream().map(item -> item instanceof Value value ? storage(value) : item).toList();
  }

  /** Numbers compare as numbers, everything else as text. */
  private static int compare(Object value, Object operand) {
    if (operand == null) {
      return 1;
    }
    try {
      return Double.compare(Double.parseDouble(value.toString()), Double.parseDouble(operand.toString()));
    } catch (NumberFormatException e) {
      return value.toString().compareTo(operand.toString());
    }
  }
}
