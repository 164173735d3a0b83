/*
 * Validates analyst custom fields in place and returns them as a list of records with isValid and
 * fieldLength filled in. eval converts its argument into AnalystCustomFieldDto objects,
 * validateAnalystFields sets both properties on each one, and the DTOs are then converted back to
 * records. Reference checks reuse ValidateAnalystCustomFieldReferences.isRecordFieldValid with one
 * cache shared across all fields in the call, but they stop at the first invalid reference because
 * only a yes or no is kept. Failures are logged, not thrown: a whole-call failure yields an empty
 * list, and a per-field failure marks only that field.
 */
package com.torneno.miningdatasync.function;

import com.torneno.core.data.ImmutableDictionary;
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
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateAnalystCustomFields extends Function {
  private static final Logger LOG = LoggerFactory.getLogger(ValidateAnalystCustomFields.class);

  private static final long serialVersionUID = 1L;

  public static final String FN_NAME = "validateAnalystCustomFields";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Length given to every field whose template type is not FIND_AND_REPLACE.
   */
  public static final int DEFAULT_FIELD_LENGTH = 100;

  private final transient PortableLiteralStorageTypeFactory literalStorageTypeFactory;

  public ValidateAnalystCustomFields(PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    this.literalStorageTypeFactory = literalStorageTypeFactory;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    this.check(value, 1, 1);

    // Any exception, including one from converting the argument, is logged and swallowed, and the
    // function falls through to an empty typed list.
    try {
      List<AnalystCustomFieldDto> analystCustomFields = MiningDataUtils.getAnalystCustomFieldsFromValue(value[0]);
      if (CollectionUtils.isNotEmpty(analystCustomFields)) {
        validateAnalystFields(literalStorageTypeFactory, analystCustomFields, context.getExpressionEnvironment());

        // Records are rebuilt after validateAnalystFields has changed the DTOs, so the output
        // carries the new isValid and fieldLength values.
        com.torneno.core.data.Record[] analystCustomFieldRecords =
            analystCustomFields.stream().map(analystCustomField -> analystCustomField.toValue().getValue()).toArray(com.torneno.core.data.Record[]::new);

        return Type.getType(AnalystCustomFieldDtoConstants.QNAME).listOf().valueOf(analystCustomFieldRecords);
      }
    } catch (Exception error) {
      LOG.error("Failed to validate AnalystCustomFields: " + error.getMessage(), error);
    }

    // Null, empty and failed input all end here, and the result is still typed as a list of the
    // analyst custom field type.
    return Type.getType(AnalystCustomFieldDtoConstants.QNAME).listOf().valueOf(new com.torneno.core.data.Record[] {});
  }

  /**
   * Mutates each DTO passed in. A failure on one field does not stop the loop.
   */
  public static void validateAnalystFields(PortableLiteralStorageTypeFactory literalStorageTypeFactory,
      List<AnalystCustomFieldDto> analystCustomFields, ExpressionEnvironment expressionEnvironment) {
    Map<String, Boolean> recordQueryInfoToValidate = new HashMap<>();
    for (AnalystCustomFieldDto analystField : analystCustomFields) {
      try {
        // Get ImmutableDictionary of base record UUID to query info for each referenced field by the expression
        ImmutableDictionary recordToReferencedFieldsMap =
            MiningDataUtils.getReferencedRecordFieldsForAnalystField(analystField.getExpression(), expressionEnvironment);
        // A field with no references is marked invalid, but its length is still computed below.
        if (recordToReferencedFieldsMap == null || recordToReferencedFieldsMap.size() <= 0) {
          analystField.setIsValid(Boolean.FALSE);
        } else {
          boolean isValid = validateReferencedFields(literalStorageTypeFactory, recordQueryInfoToValidate, recordToReferencedFieldsMap);
          analystField.setIsValid(isValid);
        }

        // The length is set for valid and invalid fields alike.
        analystField.setFieldLength(getFieldLengthFromReferencedFields(literalStorageTypeFactory, recordToReferencedFieldsMap, analystField));
      } catch (Exception error) {
        LOG.error("Failed to validate AnalystCustomField: " + analystField, error);
        analystField.setIsValid(Boolean.FALSE);
        analystField.setFieldLength(4001);
      }
    }
  }

  /**
   * Returns false as soon as one base record has an invalid reference. The remaining records and
   * references are not resolved, so they never enter the cache.
   */
  private static boolean validateReferencedFields(PortableLiteralStorageTypeFactory literalStorageTypeFactory,
      Map<String, Boolean> recordQueryInfoToValidate, ImmutableDictionary recordToReferencedFieldsMap) {
    Iterator<String> iterator = recordToReferencedFieldsMap.keys().iterator();
    while (iterator.hasNext()) {
      String referencedRecordUuid = iterator.next();
      String[] referencedFieldInfos = (String[]) recordToReferencedFieldsMap.get(referencedRecordUuid).getValue();
      boolean isValid = validateReferencedFieldInfos(literalStorageTypeFactory, recordQueryInfoToValidate, referencedRecordUuid, referencedFieldInfos);
      if (!isValid) {
        return false;
      }
    }

    return true;
  }

  private static boolean validateReferencedFieldInfos(PortableLiteralStorageTypeFactory literalStorageTypeFactory, Map<String, Boolean> recordQueryInfoToValidate,
      String recordUuid, String[] referencedFieldInfos) {
    for (String referencedFieldInfo : referencedFieldInfos) {
      if (!ValidateAnalystCustomFieldReferences.isRecordFieldValid(literalStorageTypeFactory, recordQueryInfoToValidate, recordUuid, referencedFieldInfo)) {
        return false;
      }
    }
    return true;
  }

  /**
   * For FIND_AND_REPLACE, the length comes from the first query info under the first key of the
   * dictionary. Every other template type gets DEFAULT_FIELD_LENGTH without resolving anything.
   * Example: a find-and-replace field whose first reference resolves to length 255 gets 255; other
   * types get 100.
   */
  private static int getFieldLengthFromReferencedFields( PortableLiteralStorageTypeFactory literalStorageTypeFactory, ImmutableDictionary recordToReferencedFieldsMap,
      AnalystCustomFieldDto analystField) {
    if (analystField.getFieldTemplateType() == DatasetCustomFieldTemplateType.FIND_AND_REPLACE) {
      // Only the first key and its first query info are read; any other references do not affect
      // the length.
      String referencedRecordUuid = recordToReferencedFieldsMap.getFieldKey(0);
      String referencedFieldInfo = ((String[]) recordToReferencedFieldsMap.getValue(referencedRecordUuid).getValue())[0];
      // This lookup bypasses the cache, so the RecordField is built again even if validation
      // already resolved it.
      return ValidateAnalystCustomFieldReferences.getRecordFieldLength(literalStorageTypeFactory, referencedRecordUuid, referencedFieldInfo);
    }
    return DEFAULT_FIELD_LENGTH;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
