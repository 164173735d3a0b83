// Stand-in for the host platform's RecordPropertyQueryInfo: splits "rel1/rel2/field" into relationships and field.
package com.torneno.record.domain;

import java.util.Arrays;
import java.util.List;

public class RecordPropertyQueryInfo {
  private final String recordPropertyUuid;
  private final List<String> relationshipPathToProperty;

  public RecordPropertyQueryInfo(String queryInfo) {
    List<String> parts = Arrays.asList(queryInfo.split("/", -1));
    this.recordPropertyUuid = parts.get(parts.size() - 1);
    this.relationshipPathToProperty = List.copyOf(parts.subList(0, parts.size() - 1));
  }

  public String getRecordPropertyUuid() {
    return recordPropertyUuid;
  }

  public List<String> getRelationshipPathToProperty() {
    return relationshipPathToProperty;
  }
}
