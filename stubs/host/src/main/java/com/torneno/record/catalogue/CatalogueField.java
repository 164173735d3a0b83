// Stand-in for a source field of a host record type: uuid, type, length, display name, default mining semantic.
package com.torneno.record.catalogue;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

/** @param semantic the mining semantic the data providers suggest (null: the default for the type) */
public record CatalogueField(String uuid, Type type, int length, String displayName, MiningDataSemanticType semantic)
    implements ReadOnlyRecordSourceField {
  @Override
  public String getUuid() {
    return uuid;
  }
}
