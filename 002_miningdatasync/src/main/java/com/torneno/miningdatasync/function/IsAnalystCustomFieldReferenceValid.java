/*
 * Script function that takes a record type UUID and a field query-info string and returns a
 * boolean telling whether that field resolves to a valid record field. It delegates to the shared
 * check in ValidateAnalystCustomFieldReferences.
 */
package com.torneno.miningdatasync.function;

import com.torneno.core.Constants;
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

public class IsAnalystCustomFieldReferenceValid extends Function {
  private static final long serialVersionUID = 1L;


  public static final String FN_NAME = "isAnalystCustomFieldReferenceValid";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private final transient PortableLiteralStorageTypeFactory literalStorageTypeFactory;

  public IsAnalystCustomFieldReferenceValid(PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    this.literalStorageTypeFactory = literalStorageTypeFactory;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Exactly two arguments are required, and check rejects any other count before either one is
    // read.
    this.check(value, 2, 2);

    String recordUuid = String.valueOf(value[0]);
    String fieldReferencePath = String.valueOf(value[1]);

    // Passing null as the cache map makes isRecordFieldValid skip both the lookup and the store,
    // so every call builds the RecordField afresh through the factory.
    boolean isFieldValid =
        ValidateAnalystCustomFieldReferences.isRecordFieldValid(literalStorageTypeFactory, null, recordUuid, fieldReferencePath);

    return Type.BOOLEAN.valueOf(isFieldValid ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
