// Stand-in for the host platform's expression parse Tree: here it only carries the record references found.
package com.torneno.core.expr;

import java.util.List;

public final class Tree {
  private final String expression;
  private final List<List<String>> recordReferences;

  Tree(String expression, List<List<String>> recordReferences) {
    this.expression = expression;
    this.recordReferences = List.copyOf(recordReferences);
  }

  /**
   * The record references in textual order; each is [recordTypeUuid, rel1, ..., fieldUuid] (a bare record type
   * reference has only the uuid).
   */
  public List<List<String>> getRecordReferences() {
    return recordReferences;
  }
}
