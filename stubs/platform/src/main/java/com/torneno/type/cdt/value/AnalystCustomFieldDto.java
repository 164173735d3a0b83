// Stand-in for the host platform's AnalystCustomFieldDto CDT: an analyst custom field, convertible to/from a Record Value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class AnalystCustomFieldDto {
  private Long id;
  private String uuid;
  private String recordUuid;
  private Long datasetFieldId;
  private String displayName;
  private String description;
  private String expression;
  private DatasetCustomFieldTemplateType fieldTemplateType;
  private Value defaultValue;
  private QName returnType;
  private String semantic;
  private Boolean isValid;
  private Integer fieldLength;

  public AnalystCustomFieldDto() {
  }

  /** Reads the properties of a value whose storage is a Record built by {@link #toValue()}. */
  public AnalystCustomFieldDto(Value value) {
    Record record = (Record) value.getValue();
    if (record == null) {
      return;
    }
    id = (Long) record.get("id");
    uuid = (String) record.get("uuid");
    recordUuid = (String) record.get("recordUuid");
    datasetFieldId = (Long) record.get("datasetFieldId");
    displayName = (String) record.get("displayName");
    description = (String) record.get("description");
    expression = (String) record.get("expression");
    fieldTemplateType = (DatasetCustomFieldTemplateType) record.get("fieldTemplateType");
    defaultValue = (Value) record.get("defaultValue");
    returnType = (QName) record.get("returnType");
    semantic = (String) record.get("semantic");
    isValid = (Boolean) record.get("isValid");
    fieldLength = (Integer) record.get("fieldLength");
  }

  public Value toValue() {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("id", id);
    fields.put("uuid", uuid);
    fields.put("recordUuid", recordUuid);
    fields.put("datasetFieldId", datasetFieldId);
    fields.put("displayName", displayName);
    fields.put("description", description);
    fields.put("expression", expression);
    fields.put("fieldTemplateType", fieldTemplateType);
    fields.put("defaultValue", defaultValue);
    fields.put("returnType", returnType);
    fields.put("semantic", semantic);
    fields.put("isValid", isValid);
    fields.put("fieldLength", fieldLength);
    return Type.getType(AnalystCustomFieldDtoConstants.QNAME).valueOf(new Record(AnalystCustomFieldDtoConstants.QNAME, fields));
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getRecordUuid() {
    return recordUuid;
  }

  public void setRecordUuid(String recordUuid) {
    this.recordUuid = recordUuid;
  }

  public void setDatasetFieldId(Long datasetFieldId) {
    this.datasetFieldId = datasetFieldId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public DatasetCustomFieldTemplateType getFieldTemplateType() {
    return fieldTemplateType;
  }

  public void setFieldTemplateType(DatasetCustomFieldTemplateType fieldTemplateType) {
    this.fieldTemplateType = fieldTemplateType;
  }

  /** Never null: an unset default is a null text value. */
  public Value getDefaultValue() {
    return defaultValue == null ? Type.STRING.nullValue() : defaultValue;
  }

  public void setDefaultValue(Value defaultValue) {
    this.defaultValue = defaultValue;
  }

  public QName getReturnType() {
    return returnType;
  }

  public void setReturnType(QName returnType) {
    this.returnType = returnType;
  }

  public String getSemantic() {
    return semantic;
  }

  public void setSemantic(String semantic) {
    this.semantic = semantic;
  }

  /** False when unset. */
  public boolean isIsValid() {
    return Boolean.TRUE.equals(isValid);
  }

  public void setIsValid(Boolean isValid) {
    this.isValid = isValid;
  }

  /** 0 when unset. */
  public int getFieldLength() {
    return fieldLength == null ? 0 : fieldLength;
  }

  public void setFieldLength(int fieldLength) {
    this.fieldLength = fieldLength;
  }

  @Override
  public String toString() {
    return "AnalystCustomFieldDto[id=" + id + ", uuid=" + uuid + ", recordUuid=" + recordUuid + ", displayName=" + displayName
        + ", fieldTemplateType=" + fieldTemplateType + ", expression=" + expression + ", returnType=" + returnType
        + ", semantic=" + semantic + ", isValid=" + isValid + ", fieldLength=" + fieldLength + "]";
  }
}
