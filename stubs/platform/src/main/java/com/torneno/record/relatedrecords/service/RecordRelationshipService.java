// Stand-in for the host platform's relationship service: resolves relationships of record types.
package com.torneno.record.relatedrecords.service;

import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

import java.util.List;

public interface RecordRelationshipService {
  /** Throws when the record type has no relationship with that uuid. */
  ReadOnlyRecordRelationship getRelationshipFromDefinitionByUuid(SupportsReadOnlyReplicatedRecordType recordType, String relationshipUuid);

  /** One entry per hop; throws when a hop does not resolve. */
  List<RecordRelationshipInfo> getRelationshipInfoPath(List<String> relationshipUuids, RecordTypeDefinition recordType);
}
