/*
 * Holds one field the user picked, identified by its path, plus optional overrides for display
 * name, description, semantic type and a timestamp Type. A null override means none was chosen.
 * Instances are immutable and are built through the two static factories. Equality and hashing
 * compare all five fields, so two selections match only when the path and every override agree.
 */
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;

import java.util.Objects;

/**
 * Class to represent data field that uses user selected override presentations
 *
 * When a user selects fields, we need to keep track of the fields and any override that the users has selected.
 */
public class MiningUserSelectedField {
  /**
   * Path of the selected field, and the only value the single-argument factory sets.
   */
  private final String fieldPath;
  private final String fieldNameOverride;
  private final String descriptionOverride;
  private final MiningDataSemanticType fieldSemanticTypeOverride;
  private final Type timestampSemanticFieldType;

  /**
   * Outside the package and subclasses, instances come from the static factories. The argument
   * order differs from the field order: description comes last, after the semantic type and the
   * timestamp type.
   */
  protected MiningUserSelectedField(
      String fieldPath,
      String fieldNameOverride,
      MiningDataSemanticType fieldSemanticTypeOverride,
      Type timestampSemanticFieldType,
      String descriptionOverride) {
    this.fieldPath = fieldPath;
    this.fieldNameOverride = fieldNameOverride;
    this.descriptionOverride = descriptionOverride;
    this.fieldSemanticTypeOverride = fieldSemanticTypeOverride;
    this.timestampSemanticFieldType = timestampSemanticFieldType;
  }

  public String getFieldPath() {
    return fieldPath;
  }

  public String getFieldNameOverride() {
    return fieldNameOverride;
  }

  public String getDescriptionOverride() {
    return descriptionOverride;
  }

  public Type getTimestampSemanticFieldType() {
    return timestampSemanticFieldType;
  }

  public MiningDataSemanticType getFieldSemanticTypeOverride() {
    return fieldSemanticTypeOverride;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal selections always produce equal
    // hash codes.
    return Objects.hash(
        fieldPath, fieldNameOverride, descriptionOverride, fieldSemanticTypeOverride, timestampSemanticFieldType);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    // Requires the exact same runtime class, so a subclass instance never equals a base instance
    // even when every field matches.
    if (o == null || !getClass().equals(o.getClass())) {
      return false;
    }

    MiningUserSelectedField other = (MiningUserSelectedField) o;

    return Objects.equals(this.fieldPath, other.fieldPath)
        && Objects.equals(this.fieldNameOverride, other.fieldNameOverride)
        && Objects.equals(this.descriptionOverride, other.descriptionOverride)
        && Objects.equals(this.fieldSemanticTypeOverride, other.fieldSemanticTypeOverride)
        && Objects.equals(this.timestampSemanticFieldType, other.timestampSemanticFieldType);
  }

  @Override
  public String toString() {
    return "MiningUserSelectedField ["
        + "fieldPath=\"" + fieldPath + "\" "
        + "fieldNameOverride=\"" + fieldNameOverride + "\" "
        + "descriptionOverride=\"" + descriptionOverride + "\" "
        + "fieldSemanticTypeOverride=\"" + fieldSemanticTypeOverride + "\" "
        + "timestampSemanticFieldType=\"" + timestampSemanticFieldType + "]";
  }

  /**
   * Creates a selection with no overrides, leaving all four override fields null.
   */
  public static MiningUserSelectedField miningUserSelectedField(String fieldPath) {
    return new MiningUserSelectedField(fieldPath, null, null, null, null);
  }

  /**
   * Passes the arguments straight to the constructor; fieldName becomes the name override and
   * description becomes the description override.
   */
  public static MiningUserSelectedField miningUserSelectedField(
      String fieldPath,
      String fieldName,
      MiningDataSemanticType fieldSemanticTypeOverride,
      Type timestampSemanticFieldType,
      String description) {
    return new MiningUserSelectedField(
        fieldPath, fieldName, fieldSemanticTypeOverride, timestampSemanticFieldType, description);
  }
}
