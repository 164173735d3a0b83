// Stand-in for the host platform's ReadOnlyRecordRelationship: a relationship from one record type to another.
package com.torneno.record.relatedrecords;

public interface ReadOnlyRecordRelationship {
  String getUuid();

  String getTargetRecordTypeUuid();
}
