// Stand-in for the host platform's RecordRelationshipInfo: one resolved hop of a relationship path.
package com.torneno.record.domain;

public class RecordRelationshipInfo {
  private final SupportsReadOnlyReplicatedRecordType targetRecordType;

  public RecordRelationshipInfo(SupportsReadOnlyReplicatedRecordType targetRecordType) {
    this.targetRecordType = targetRecordType;
  }

  public SupportsReadOnlyReplicatedRecordType getTargetRecordType() {
    return targetRecordType;
  }
}
