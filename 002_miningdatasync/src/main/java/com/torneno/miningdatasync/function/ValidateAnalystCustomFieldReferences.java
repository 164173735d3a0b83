/*
 * Checks the record field references inside analyst custom field expressions and reports, for each
 * field, which references resolve and whether all of them do. eval converts its single argument
 * into AnalystCustomFieldDto objects. For each one, getAnalystFieldValidityInfoMap asks
 * MiningDataUtils for a dictionary from base record UUID to query-info strings, and each query
 * info is turned into a RecordField by the literal storage type factory and tested. A cache from
 * query info to result is shared across all fields in one evaluation, so a reference repeated
 * across fields is resolved once. isRecordFieldValid and getRecordFieldLength are package-level
 * helpers that the sibling functions reuse.
 */
package com.torneno.miningdatasync.function;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateAnalystCustomFieldReferences extends Function {

  private static final long serialVersionUID = 1L;

  public static final String FN_NAME = "validateAnalystCustomFieldReferences";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Keys of each per-field result dictionary: an overall flag, then the lists of query-info
   * strings that passed and that failed.
   */
  public static final String IS_VALID_KEY = "isValid";
  public static final String VALID_FIELD_UUIDS_KEY = "validFieldUuids";
  public static final String INVALID_FIELD_UUIDS_KEY = "invalidFieldUuids";

  private final transient PortableLiteralStorageTypeFactory literalStorageTypeFactory;

  public ValidateAnalystCustomFieldReferences(PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    this.literalStorageTypeFactory = literalStorageTypeFactory;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Exactly one argument is accepted: the list of analyst custom fields.
    this.check(value, 1, 1);
    List<AnalystCustomFieldDto> analystCustomFields = MiningDataUtils.getAnalystCustomFieldsFromValue(value[0]);
    // Null or empty input returns an empty dictionary instead of a map with entries.
    if (analystCustomFields == null || analystCustomFields.size() == 0) {
      return ImmutableDictionary.emptyValue();
    }

    return Type.MAP.valueOf(
        ImmutableDictionary.of(getAnalystFieldValidityInfoMap(analystCustomFields, context.getExpressionEnvironment())));
  }

  /**
   * Returns one result dictionary per field, keyed by the field's UUID; when two fields share a
   * UUID, the later one overwrites the earlier. Example: fields A and B both reference query info
   * q. Checking A resolves q and caches true, and checking B reads that cached value without
   * calling the factory.
   */
  public Map<String, Value> getAnalystFieldValidityInfoMap(List<AnalystCustomFieldDto> analystCustomFields, ExpressionEnvironment expressionEnvironment) {
    // The cache is keyed by the query-info string alone and lives only for this call.
    Map<String, Boolean> recordQueryInfoToValidate = new HashMap<>();
    Map<String, Value> analystFieldUuidToFieldInfo = new HashMap<>();
    for (AnalystCustomFieldDto analystField : analystCustomFields) {
      Map<String, Value> fieldInfoMap = validateAnalystCustomFieldExpression(literalStorageTypeFactory, expressionEnvironment,
              analystField.getExpression(), recordQueryInfoToValidate);
      analystFieldUuidToFieldInfo.put(analystField.getUuid(), Type.MAP.valueOf(ImmutableDictionary.of(fieldInfoMap)));
    }

    return analystFieldUuidToFieldInfo;
  }

  /**
   * An expression that references no record fields is reported invalid with both lists empty,
   * because there is nothing to confirm.
   */
  static Map<String, Value> validateAnalystCustomFieldExpression(PortableLiteralStorageTypeFactory literalStorageTypeFactory, ExpressionEnvironment expressionEnvironment,
      String analystFieldExpression, Map<String, Boolean> recordQueryInfoToValidate) {
    // Get ImmutableDictionary of base record UUID to query info for each referenced field by the expression
    ImmutableDictionary recordToReferencedFieldsMap =
        MiningDataUtils.getReferencedRecordFieldsForAnalystField(analystFieldExpression, expressionEnvironment);

    Map<String, Value> fieldInfoMap = new HashMap<>();
    if (recordToReferencedFieldsMap == null || recordToReferencedFieldsMap.size() <= 0) {
      fieldInfoMap.put(IS_VALID_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE));
      fieldInfoMap.put(VALID_FIELD_UUIDS_KEY, Type.LIST_OF_STRING.valueOf(new String[] {}));
      fieldInfoMap.put(INVALID_FIELD_UUIDS_KEY, Type.LIST_OF_STRING.valueOf(new String[] {}));
    } else {
      validateReferencedFields(literalStorageTypeFactory, recordQueryInfoToValidate, recordToReferencedFieldsMap,
              fieldInfoMap);
    }

    return fieldInfoMap;
  }

  /**
   * Unlike ValidateAnalystCustomFields, this walks every base record and every query info without
   * stopping at the first failure, so both lists are complete. isValid ends false exactly when the
   * invalid list is non-empty. Example: references q1 (valid) and q2 (invalid) give isValid false,
   * validFieldUuids [q1] and invalidFieldUuids [q2].
   */
  private static void validateReferencedFields(PortableLiteralStorageTypeFactory literalStorageTypeFactory, Map<String, Boolean> recordQueryInfoToValidate,
      ImmutableDictionary recordToReferencedFieldsMap, Map<String, Value> fieldInfoMap) {
    List<String> validFieldList = new ArrayList<>();
    List<String> invalidFieldList = new ArrayList<>();
    boolean isValid = true;
    for (String referencedRecordUuid : recordToReferencedFieldsMap.keys()) {
      // Each dictionary value is expected to hold a String array of query-info strings; any other
      // payload throws ClassCastException here. Each is resolved against its key, the base record.
      String[] referencedFieldInfos = (String[]) recordToReferencedFieldsMap.get(referencedRecordUuid).getValue();
      if (!validateReferencedFieldInfos(literalStorageTypeFactory, recordQueryInfoToValidate, referencedRecordUuid, referencedFieldInfos, validFieldList,
          invalidFieldList)) {
        isValid = false;
      }
    }
    fieldInfoMap.put(IS_VALID_KEY, Type.BOOLEAN.valueOf(isValid ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
    fieldInfoMap.put(VALID_FIELD_UUIDS_KEY, Type.LIST_OF_STRING.valueOf(validFieldList.toArray(new String[] {})));
    fieldInfoMap.put(INVALID_FIELD_UUIDS_KEY, Type.LIST_OF_STRING.valueOf(invalidFieldList.toArray(new String[] {})));
  }

  /**
   * Puts each query info into exactly one of the two shared lists and returns false if any of them
   * failed. A query info that appears twice is added twice.
   */
  private static boolean validateReferencedFieldInfos(PortableLiteralStorageTypeFactory literalStorageTypeFactory, Map<String, Boolean> recordQueryInfoToValidate,
      String recordUuid, String[] referencedFieldInfos, List<String> validFieldList, List<String> invalidFieldList) {
    boolean isValid = true;
    for (String queryInfo : referencedFieldInfos) {
      if (isRecordFieldValid(literalStorageTypeFactory, recordQueryInfoToValidate, recordUuid, queryInfo)) {
        validFieldList.add(queryInfo);
      } else {
        isValid = false;
        invalidFieldList.add(queryInfo);
      }
    }

    return isValid;
  }

  /**
   * On a cache hit the stored answer is returned without touching the factory. On a miss the field
   * is built from the query info, and its RecordFieldData validity is stored under the query info;
   * when the map is null, nothing is read or stored.
   */
  static boolean isRecordFieldValid(PortableLiteralStorageTypeFactory literalStorageTypeFactory, Map<String, Boolean> recordQueryInfoToValidate, String recordUuid,
      String queryInfo) {
    Boolean isFieldValidBool = recordQueryInfoToValidate == null ? null : recordQueryInfoToValidate.get(queryInfo);
    if (isFieldValidBool != null) {
      return isFieldValidBool;
    }

    RecordField recordField = getRecordFieldFromQueryInfo(literalStorageTypeFactory, recordUuid, queryInfo);
    boolean isFieldValid = recordField.getRecordFieldData().isValid();

    if (recordQueryInfoToValidate != null) {
      recordQueryInfoToValidate.put(queryInfo, isFieldValid);
    }

    return isFieldValid;
  }

  /**
   * Takes no cache, so every call builds the RecordField again before reading its length.
   */
  static int getRecordFieldLength(PortableLiteralStorageTypeFactory literalStorageTypeFactory, String recordUuid, String queryInfo) {
    RecordField recordField = getRecordFieldFromQueryInfo(literalStorageTypeFactory, recordUuid, queryInfo);
    return recordField.getRecordFieldData().getFieldLength();
  }

  /**
   * The query-info string is parsed into the field UUID and the relationship path leading to it.
   * The factory combines these with the base record UUID to build the RecordField.
   */
  static RecordField getRecordFieldFromQueryInfo(PortableLiteralStorageTypeFactory literalStorageTypeFactory, String baseRecordUuid, String queryInfo) {
    RecordPropertyQueryInfo recordQueryInfo = new RecordPropertyQueryInfo(queryInfo);
    String recordFieldUuid = recordQueryInfo.getRecordPropertyUuid();
    List<String> relationshipPath = recordQueryInfo.getRelationshipPathToProperty();
    return literalStorageTypeFactory.createRecordField(recordFieldUuid, baseRecordUuid, relationshipPath);
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
