// Stand-in for the host platform's Record: the storage of one CDT value (type name + named field storages).
package com.torneno.core.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

public final class Record {
  private final QName typeQName;
  private final Map<String, Object> fields;

  public Record(QName typeQName, Map<String, Object> fields) {
    this.typeQName = typeQName;
    this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
  }

  /** Storage of the named field, null if absent. */
  public Object get(String fieldName) {
    return fields.get(fieldName);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Record && Objects.equals(typeQName, ((Record) o).typeQName) && fields.equals(((Record) o).fields);
  }

  @Override
  public int hashCode() {
    return Objects.hash(typeQName, fields);
  }

  @Override
  public String toString() {
    return typeQName.getLocalPart() + fields;
  }
}
