/*
 * Ties each filter operator to its textual form, such as "=" or "not includes", and resolves that
 * text back to the constant.
 */
package com.torneno.miningdatasync.data;

public enum MiningProcessFilterOperator {
  EQUALS("="),
  NOT_EQUALS("<>"),
  GREATER_THAN(">"),
  GREATER_THAN_OR_EQUAL(">="),
  LESS_THAN("<"),
  LESS_THAN_OR_EQUAL("<="),
  IS_NULL("is null"),
  NOT_NULL("not null"),
  BETWEEN("between"),
  RELATIVE("relative"),
  INCLUDES("includes"),
  NOT_INCLUDES("not includes"),
  STARTS_WITH("starts with"),
  ENDS_WITH("ends with"),
  NOT_STARTS_WITH("not starts with"),
  NOT_ENDS_WITH("not ends with"),
  IS_THIS("is this"),
  IN_THE_NEXT("in the next"),
  IN("in"),
  NOT_IN("not in");


  private String operator;

  private MiningProcessFilterOperator(String operator) {
    this.operator = operator;
  }

  /**
   * Looks up by the text form, not the constant name. "<>" gives NOT_EQUALS, but "NOT_EQUALS" or
   * "IS NULL" throws, because the match is exact and case-sensitive.
   */
  public static MiningProcessFilterOperator fromOperator(String operator){
    for (MiningProcessFilterOperator miningProcessFilterOperator : MiningProcessFilterOperator.values()) {
      if (miningProcessFilterOperator.getOperator().equals(operator)) {
        return miningProcessFilterOperator;
      }
    }

    // This is also reached for a null argument, since no operator string equals null.
    throw new RuntimeException(operator + " is not a valid MiningProcessFilterOperator value.");
  }

  public String getOperator() {
    return operator;
  }
}
