/*
 * Immutable description of one field chosen for a mining data source: its path, expression type,
 * length, semantic, labels, owning data source and flags for analyst custom fields, relationships
 * and fields absent from the source. Instances come from the nested Builder, which is reachable
 * only through builder() because its constructor is private. The two static factories build
 * placeholders for missing fields. equals and hashCode cover every field, so instances behave
 * consistently as set members or map keys.
 */
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;

import java.util.Objects;
import java.util.Set;

public class MiningDataFieldInfo {
  private final String fieldPath;
  private final Type fieldType;
  private final int fieldLength;
  private final MiningDataSemantic semantic;
  private final String fieldName;
  private final String description;
  private final String dataSourceUuid;
  private final boolean isAnalystCustomField;
  private final boolean isRequired;
  /**
   * Alert types raised for this field; never null when built through Builder, which falls back to
   * an empty immutable set.
   */
  private final Set<MiningProcessAlertType> fieldAlerts;
  private final boolean isRelationship;
  /**
   * True if this field does not exist in the DataSource that it was retrieved from.
   */
  private final boolean isInvalid;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Create a MiningDataFieldInfo that represents a field that doesn't exist in the DataSource that it was retrieved from.
   */
  public static MiningDataFieldInfo createInvalidFieldInfo(String invalidFieldUuid, String recordUuid, boolean isRelationship) {
    // Placeholder for a missing field: only the path, data source and relationship flag are set,
    // so fieldType, semantic, fieldName and description stay null, fieldLength is 0 and
    // fieldAlerts is empty, and readers must allow for those nulls.
    return builder()
        .setFieldPath(invalidFieldUuid)
        .setDataSourceUuid(recordUuid)
        .setIsRelationship(isRelationship)
        .setIsAnalystCustomField(false)
        .setIsInvalid(true)
        .build();
  }

  /**
   * Same placeholder shape for a missing analyst custom field, which is always recorded as not a
   * relationship.
   */
  public static MiningDataFieldInfo createInvalidFieldInfoAnalystCustomField(String invalidFieldUuid, String recordUuid) {
    return builder()
        .setFieldPath(invalidFieldUuid)
        .setDataSourceUuid(recordUuid)
        .setIsRelationship(false)
        .setIsAnalystCustomField(true)
        .setIsInvalid(true)
        .build();
  }

  /**
   * Copies the builder's current values, so reusing the builder after build() leaves this instance
   * unchanged; the alerts set itself is kept by reference rather than copied.
   */
  public MiningDataFieldInfo(Builder builder) {
    this.fieldPath = builder.fieldPath;
    this.fieldType = builder.fieldType;
    this.fieldLength = builder.fieldLength;
    this.semantic = builder.semantic;
    this.fieldName = builder.fieldName;
    this.description = builder.description;
    this.dataSourceUuid = builder.dataSourceUuid;
    this.isAnalystCustomField = builder.isAnalystCustomField;
    this.isRequired = builder.isRequired;
    this.fieldAlerts = builder.fieldAlerts;
    this.isRelationship = builder.isRelationship;
    this.isInvalid = builder.isInvalid;
  }

  public String getFieldPath() {
    return fieldPath;
  }

  public Type getFieldType() {
    return fieldType;
  }

  public int getFieldLength() {
    return fieldLength;
  }

  public MiningDataSemantic getSemantic() {
    return semantic;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getDescription() {
    return description;
  }

  public String getDataSourceUuid() {
    return dataSourceUuid;
  }

  public boolean isAnalystCustomField() {
    return isAnalystCustomField;
  }

  public boolean isRequired() {
    return isRequired;
  }

  public Set<MiningProcessAlertType> getFieldAlerts() {
    return fieldAlerts;
  }

  public boolean isInvalid() {
    return isInvalid;
  }

  public boolean isRelationship() {
    return isRelationship;
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields that equals compares, so equal instances always hash alike.
    return Objects.hash(
        fieldPath,
        fieldType,
        fieldLength,
        semantic,
        fieldName,
        description,
        dataSourceUuid,
        isAnalystCustomField,
        isRequired,
        fieldAlerts,
        isRelationship,
        isInvalid);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    MiningDataFieldInfo other = (MiningDataFieldInfo) obj;
    // Every field takes part; fieldLength and isInvalid pass through Objects.equals, which
    // autoboxes them but gives the same result as ==, and the alert sets compare by content,
    // whatever Set implementation each holds.
    return this.isAnalystCustomField == other.isAnalystCustomField
        && this.isRequired == other.isRequired
        && Objects.equals(this.fieldPath, other.fieldPath)
        && Objects.equals(this.fieldType, other.fieldType)
        && Objects.equals(this.fieldLength, other.fieldLength)
        && Objects.equals(this.semantic, other.semantic)
        && Objects.equals(this.fieldName, other.fieldName)
        && Objects.equals(this.description, other.description)
        && Objects.equals(this.dataSourceUuid, other.dataSourceUuid)
        && Objects.equals(this.fieldAlerts, other.fieldAlerts)
        && Objects.equals(this.isInvalid, other.isInvalid)
        && this.isRelationship == other.isRelationship;
  }

  @Override
  public String toString() {
    return "MiningDataFieldInfo ["
        + "fieldPath=\"" + fieldPath
        + "\" fieldType=\"" + fieldType
        + "\" fieldLength=\"" + fieldLength
        + "\" semantic=\"" + semantic
        + "\" fieldName=\"" + fieldName
        + "\" description=\"" + description
        + "\" dataSourceUuid=\"" + dataSourceUuid
        + "\" isAnalystCustomField=\"" + isAnalystCustomField
        + "\" isRequired=\"" + isRequired
        + "\" fieldAlert="  + fieldAlerts
        + "\" isRelationship=" + isRelationship
        + "\" isInvalid=" + isInvalid
        + "]";
  }

  /**
   * Mutable and reusable: each setter returns this for chaining, and each build() call creates a
   * new instance from whatever values are set at that moment.
   */
  public static final class Builder {
    private String fieldPath;
    private Type fieldType;
    /**
     * Stays 0 when no length is set, as in the invalid-field placeholders.
     */
    private int fieldLength = 0;
    private MiningDataSemantic semantic;
    private String fieldName;
    private String description;
    private String dataSourceUuid;
    /**
     * Unset flags default to false, so a built field is valid, not required, not a relationship
     * and not an analyst custom field unless a setter says otherwise.
     */
    private boolean isAnalystCustomField;
    private boolean isRequired;
    private Set<MiningProcessAlertType> fieldAlerts = Set.of();
    private boolean isRelationship;
    private boolean isInvalid;

    private Builder() {}

    public Builder setFieldPath(String fieldPath) {
      this.fieldPath = fieldPath;
      return this;
    }

    public Builder setFieldType(Type fieldType) {
      this.fieldType = fieldType;
      return this;
    }

    public Builder setFieldLength(int fieldLength) {
      this.fieldLength = fieldLength;
      return this;
    }

    public Builder setSemantic(MiningDataSemantic semantic) {
      this.semantic = semantic;
      return this;
    }

    public Builder setFieldName(String fieldName) {
      this.fieldName = fieldName;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder setDataSourceUuid(String dataSourceUuid) {
      this.dataSourceUuid = dataSourceUuid;
      return this;
    }

    public Builder setIsAnalystCustomField(boolean isAnalystCustomField) {
      this.isAnalystCustomField = isAnalystCustomField;
      return this;
    }

    public Builder setIsRequired(boolean isRequired) {
      this.isRequired = isRequired;
      return this;
    }

    /**
     * A null argument becomes an empty immutable set, keeping getFieldAlerts non-null; a non-null
     * set is stored as given, so later changes to a mutable set show through the built instance.
     */
    public Builder setFieldAlerts(Set<MiningProcessAlertType> fieldAlerts) {
      if (fieldAlerts == null) {
        fieldAlerts = Set.of();
      }
      this.fieldAlerts = fieldAlerts;
      return this;
    }

    public Builder setIsRelationship(boolean isRelationship) {
      this.isRelationship = isRelationship;
      return this;
    }

    public Builder setIsInvalid(boolean isInvalid) {
      this.isInvalid = isInvalid;
      return this;
    }

    public MiningDataFieldInfo build() {
      return new MiningDataFieldInfo(this);
    }
  }
}
