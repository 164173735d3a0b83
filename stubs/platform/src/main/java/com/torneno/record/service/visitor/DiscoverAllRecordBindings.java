// Stand-in for the host platform's record binding discovery: collects the record field references of a parse tree.
package com.torneno.record.service.visitor;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DiscoverAllRecordBindings {
  public static final String RECORD_FIELDS_KEY = "recordFields";

  private DiscoverAllRecordBindings() {
  }

  /**
   * Key "recordFields" → dictionary of base record type uuid (first-seen order) → LIST_OF_STRING of distinct query
   * infos "rel1/.../fieldUuid". Bare record type references contribute nothing.
   */
  public static Map<String, ImmutableDictionary> getOldTreeVisitorResultsMap(ExpressionEnvironment environment, Tree tree) {
    Map<String, Set<String>> fieldsByRecord = new LinkedHashMap<>();
    for (List<String> reference : tree.getRecordReferences()) {
      if (reference.size() > 1) {
        fieldsByRecord.computeIfAbsent(reference.get(0), k -> new LinkedHashSet<>())
            .add(String.join("/", reference.subList(1, reference.size())));
      }
    }
    Map<String, Value> entries = new LinkedHashMap<>();
    fieldsByRecord.forEach((record, fields) -> entries.put(record, Type.LIST_OF_STRING.valueOf(fields.toArray(new String[0]))));
    return Map.of(RECORD_FIELDS_KEY, ImmutableDictionary.of(entries));
  }
}
