package com.torneno.miningdatasync.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceFieldConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.cfg.RecordSourceFieldToDtoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.value.DesignerDtoRecordSourceField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * Function called to get the field referenced by the relationship path
 * as a source record field.
 */
public class GetFieldReferenceInfoFunction extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "rtd_getFieldReferenceInfoFunction");
  private static final String[] KEYWORDS = new String[] { "recordType", "relationshipPath" };
  private static final Logger LOG = Logger.getLogger(GetFieldReferenceInfoFunction.class);
  private static final long serialVersionUID = 1L;
  private final transient RecordTypeFactory recordTypeFactory;
  private final transient TypeService typeService;
  private final transient RelationshipServiceFactory relationshipServiceFactory;
  private final transient RecordSourceFieldToDtoConverter recordSourceFieldToDtoConverter;

  public GetFieldReferenceInfoFunction(RecordTypeFactory recordTypeFactory,
                                       TypeService typeService,
                                       RelationshipServiceFactory relationshipServiceFactory,
                                       RecordSourceFieldToDtoConverter recordSourceFieldToDtoConverter) {
    this.recordTypeFactory = recordTypeFactory;
    this.typeService = typeService;
    this.relationshipServiceFactory = relationshipServiceFactory;
    this.recordSourceFieldToDtoConverter = recordSourceFieldToDtoConverter;
    this.setKeywords(KEYWORDS);
  }

  /**
   * Every failure, from a bad record type to a bad path, is logged at debug level and yields a
   * typed null, so callers only ever see a value or null.
   */
  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // Exactly two arguments: the record type and the relationship path.
    this.check(value, 2, 2);

    try {
      // Get the RecordTypeDefinition for which the relationship source field belongs.
      DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value[0]), typeService);
      RecordTypeDefinition recordTypeDefinition = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();

      // The path is cast to a string here so a non-string argument fails inside the try and yields
      // null.
      String relationshipPath = Type.STRING.castStorage(value[1], context);

      // Get the target source field referenced by the relationship source field.
      return getTargetSourceField(recordTypeDefinition, relationshipPath);
    } catch (Exception e) {
      LOG.debug("Unable to determine field info from RecordRelationshipInfo: ", e);
      return Type.getType(DesignerDtoRecordSourceFieldConstants.QNAME).nullValue();
    }
  }

  /**
   * Finds the target source field referenced by the last entry in the relationship path.
   * @param recordTypeDefinition Represents the source record type for which the last relationship source field belongs.
   * @param relationshipPath A string containing the information to traverse from the source record type to its referenced field.
   * @return A DesignerDtoRecordSourceField containing the target source field info
   *     if it exists and NULL otherwise.
   */
  private Value getTargetSourceField(RecordTypeDefinition recordTypeDefinition,
                                     String relationshipPath) throws Exception {
    // The path has the form "rel1/rel2/.../fieldUuid": every segment but the last is a
    // relationship uuid. For "a/b/f", relationships are [a, b] and the field is f.
    String[] pathItems = relationshipPath.split("/");

    // Get the target source field referenced by the last entry in the relationship path.
    // If the target source field is blank, null is returned.
    int fieldIndex = pathItems.length - 1;
    // split drops trailing empty strings, so "a/b/" gives the field "b"; an empty path gives a
    // single blank segment and returns null.
    String targetFieldUuid = pathItems[fieldIndex];
    if (StringUtils.isBlank(targetFieldUuid)) {
      return Type.getType(DesignerDtoRecordSourceFieldConstants.QNAME).nullValue();
    }

    // Traverse from the source record type through its relationships defined in the "relationshipPath"
    // array until the last field is reached. It is this targetSourceField that will be returned.
    List<String> relationshipUuids = new ArrayList<>(Arrays.asList(pathItems).subList(0, fieldIndex));
    // With a path of one segment the relationship list is empty, and the result of this lookup
    // decides whether a target record type exists.
    List<RecordRelationshipInfo> recordRelationshipInfos = relationshipServiceFactory.get().getRelationshipInfoPath(relationshipUuids, recordTypeDefinition);

    // Get the target record type that contains the source field referenced by the last entry in the relationship path.
    // This will be used to validate existence of the field before it is returned.
    RecordTypeDefinition targetRecordType = CollectionUtils.isEmpty(recordRelationshipInfos)
            ? null
            : (RecordTypeDefinition) recordRelationshipInfos.get(recordRelationshipInfos.size() - 1).getTargetRecordType();

    // A null target record type, from an empty or unresolvable relationship chain, falls through
    // to the null result.
    if (targetRecordType != null) {
      // Check if the targetRecordType contains a field with a matching UUID.
      ReadOnlyRecordSourceField targetField = targetRecordType.getRecordFields().stream()
              .filter(field -> targetFieldUuid.equals(field.getUuid()))
              .findFirst()
              .orElse(null);

      // If a field with a matching UUID is found, return it.
      if (targetField != null) {
        // Converted to a designer DTO so the result has the same CDT type as the null returned on
        // every other path.
        DesignerDtoRecordSourceField designerDtoRecordSourceField = recordSourceFieldToDtoConverter.convertToValue(targetField);

        return Type.getType(DesignerDtoRecordSourceFieldConstants.QNAME).valueOf(designerDtoRecordSourceField.toValue().getValue());
      }
    }

    // If no targetField is found, null is returned.
    return Type.getType(DesignerDtoRecordSourceFieldConstants.QNAME).nullValue();
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
