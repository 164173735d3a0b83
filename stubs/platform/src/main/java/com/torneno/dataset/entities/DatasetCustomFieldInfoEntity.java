// Stand-in for the host platform's DatasetCustomFieldInfoEntity: how an analyst custom field is computed.
package com.torneno.dataset.entities;

import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.xml.namespace.QName;

@Entity
@Table(name = "host_dataset_cf_info")
public class DatasetCustomFieldInfoEntity implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  private Byte fieldTemplateTypeByte;
  @Lob
  private String defaultValue;
  @Lob
  private String expression;
  private String returnTypeName;

  public DatasetCustomFieldInfoEntity() {
  }

  public Long getId() {
    return id;
  }

  public DatasetCustomFieldTemplateType getFieldTemplateType() {
    return fieldTemplateTypeByte == null ? null : DatasetCustomFieldTemplateType.values()[fieldTemplateTypeByte];
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getExpression() {
    return expression;
  }

  public QName getReturnType() {
    return returnTypeName == null ? null : QName.valueOf(returnTypeName);
  }

  public static class DatasetCustomFieldInfoBuilder {
    private final DatasetCustomFieldInfoEntity entity = new DatasetCustomFieldInfoEntity();

    public DatasetCustomFieldInfoBuilder id(Long id) {
      entity.id = id;
      return this;
    }

    public DatasetCustomFieldInfoBuilder defaultValue(String defaultValue) {
      entity.defaultValue = defaultValue;
      return this;
    }

    public DatasetCustomFieldInfoBuilder expression(String expression) {
      entity.expression = expression;
      return this;
    }

    public DatasetCustomFieldInfoBuilder fieldTemplateType(DatasetCustomFieldTemplateType type) {
      entity.fieldTemplateTypeByte = type == null ? null : (byte) type.ordinal();
      return this;
    }

    public DatasetCustomFieldInfoBuilder returnType(QName returnType) {
      entity.returnTypeName = returnType == null ? null : returnType.toString();
      return this;
    }

    public DatasetCustomFieldInfoEntity build() {
      return entity;
    }
  }
}
