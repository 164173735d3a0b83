// Stand-in for the host platform's RecordFieldData: validity, length and type of a resolved record field.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;

public class RecordFieldData {
  private final boolean valid;
  private final int fieldLength;
  private final Type type;

  public RecordFieldData(boolean valid, int fieldLength, Type type) {
    this.valid = valid;
    this.fieldLength = fieldLength;
    this.type = type;
  }

  /** Data of a field that does not resolve. */
  public static RecordFieldData invalid() {
    return new RecordFieldData(false, 0, null);
  }

  public boolean isValid() {
    return valid;
  }

  public int getFieldLength() {
    return fieldLength;
  }

  public Type getType() {
    return type;
  }
}
