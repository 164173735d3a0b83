/*
 * Enumerates the roles a column can play in mining data, each with a byte code, a serialized name
 * and flags marking categorical, timestamp and numeric handling; valueOf(byte) turns a stored code
 * back into its constant.
 */
package com.torneno.miningdatasync.data;

public enum MiningDataSemanticType {
  CASE_ID((byte) 0, "Case ID", false, false, false),
  ACTION((byte) 1, "Action", false, false, false),
  START((byte) 2, "Start", false, true, false),
  COMPLETE((byte) 3, "Complete", false, true, false),
  CATEGORIAL_ATTRIBUTE((byte) 4, "CategorialAttribute", true, false, false),
  NUMERIC_ATTRIBUTE((byte) 5, "NumericAttribute", false, false, true),
  DESCRIPTIVE_ATTRIBUTE((byte) 6, "DescriptiveAttribute", false, false, false),
  /**
   * EVENT_USER and AUTOMATION_TYPE share CATEGORIAL_ATTRIBUTE's serialized name, so that name
   * alone does not identify the constant; the byte code does.
   */
  EVENT_USER((byte) 7, "CategorialAttribute", true, false, false),
  AUTOMATION_TYPE((byte) 8, "CategorialAttribute", true, false, false);

  private final byte value;
  private final String serializedName;
  private final boolean isCategorical;
  private final boolean isTimestamp;
  private final boolean isNumeric;


  MiningDataSemanticType(byte value, String serializedName, boolean isCategorical, boolean isTimestamp, boolean isNumeric) {
    this.value = value;
    this.serializedName = serializedName;
    this.isCategorical = isCategorical;
    this.isTimestamp = isTimestamp;
    this.isNumeric = isNumeric;
  }

  public byte getValue() {
    return value;
  }

  public String getSerializedName() {
    return serializedName;
  }

  public boolean isCategorical() {
    return isCategorical;
  }

  public boolean isTimestamp() {
    return isTimestamp;
  }

  public boolean isNumeric() {
    return isNumeric;
  }

  /**
   * Scans the nine constants in order; an unmatched code such as 9 throws
   * IllegalArgumentException. This overload sits beside the built-in valueOf(String), which
   * matches constant names instead.
   */
  public static MiningDataSemanticType valueOf(byte value) {
    for (MiningDataSemanticType semanticType : values()) {
      if (semanticType.getValue() == value) {
        return semanticType;
      }
    }

    throw new IllegalArgumentException("unknown semantic type value [" + value + "]");
  }
}
