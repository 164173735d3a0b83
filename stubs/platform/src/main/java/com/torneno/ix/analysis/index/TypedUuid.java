// Stand-in for the host platform's TypedUuid: a design object's index type and uuid.
package com.torneno.ix.analysis.index;

import com.torneno.core.expr.portable.collections.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class TypedUuid {
  private final IaType type;
  private final String uuid;

  public TypedUuid(IaType type, String uuid) {
    this.type = type;
    this.uuid = uuid;
  }

  public static Set<TypedUuid> getTypedUuids(IaType type, ImmutableSet<String> uuids) {
    Set<TypedUuid> typedUuids = new LinkedHashSet<>();
    for (String uuid : uuids) {
      typedUuids.add(new TypedUuid(type, uuid));
    }
    return typedUuids;
  }

  public IaType getType() {
    return type;
  }

  public String getUuid() {
    return uuid;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypedUuid && ((TypedUuid) o).type == type && Objects.equals(((TypedUuid) o).uuid, uuid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, uuid);
  }

  @Override
  public String toString() {
    return type + ":" + uuid;
  }
}
