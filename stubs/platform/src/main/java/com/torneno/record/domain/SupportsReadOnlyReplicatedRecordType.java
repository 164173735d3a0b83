// Stand-in for the host platform's SupportsReadOnlyReplicatedRecordType: read view of a record type.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceConfiguration;

import java.util.List;

public interface SupportsReadOnlyReplicatedRecordType {
  String getUuid();

  ReadOnlyRecordSourceConfiguration getSourceConfiguration();

  List<? extends ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly();
}
