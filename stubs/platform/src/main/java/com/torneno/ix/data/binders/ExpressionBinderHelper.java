// Stand-in for the host platform's ExpressionBinderHelper: lists the record types an expression references.
package com.torneno.ix.data.binders;

import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.ix.Type;
import com.torneno.ix.binding.ObjectReference;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ExpressionBinderHelper {
  private ExpressionBinderHelper() {
  }

  /**
   * One RECORD_TYPE reference per distinct record type named in the expression (base record type of each
   * record![...] reference, ParseFactory syntax); unparsable text → ScriptException.
   */
  public static List<ObjectReference> extractReferencesFromCustomFieldExpression(String expression, ServiceContext serviceContext)
      throws ScriptException {
    Set<String> recordTypeUuids = new LinkedHashSet<>();
    for (List<String> reference : ParseFactory.create(expression).getParseTree().getRecordReferences()) {
      recordTypeUuids.add(reference.get(0));
    }
    List<ObjectReference> references = new ArrayList<>();
    for (String uuid : recordTypeUuids) {
      references.add(new ObjectReference(Type.RECORD_TYPE, uuid));
    }
    return references;
  }
}
