// Stand-in for a relationship of a host record type; rows are joined on sourceFieldUuid = targetFieldUuid.
package com.torneno.record.catalogue;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

/** @param sourceFieldUuid/targetFieldUuid join fields of the rows (null: related values are null) */
public record CatalogueRelationship(String uuid, String targetRecordTypeUuid, String sourceFieldUuid, String targetFieldUuid)
    implements ReadOnlyRecordRelationship {
  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getTargetRecordTypeUuid() {
    return targetRecordTypeUuid;
  }
}
