// Stand-in for the host platform's DataFabricDependencyEntity: "dependent object uses record type" row.
package com.torneno.datafabricdependency.entities;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "host_data_fabric_dependency")
public class DataFabricDependencyEntity implements ReadOnlyDataFabricDependency, Serializable {
  @Id
  @GeneratedValue
  private Long id;
  private String recordTypeUuid;
  @Enumerated(EnumType.STRING)
  private DependentType dependentType;
  private String dependentUuid;

  public DataFabricDependencyEntity() {
  }

  public DataFabricDependencyEntity(String recordTypeUuid, DependentType dependentType, String dependentUuid) {
    this.recordTypeUuid = recordTypeUuid;
    this.dependentType = dependentType;
    this.dependentUuid = dependentUuid;
  }

  public String getRecordTypeUuid() {
    return recordTypeUuid;
  }

  public DependentType getDependentType() {
    return dependentType;
  }

  @Override
  public String getDependentUuid() {
    return dependentUuid;
  }

  @Override
  public String toString() {
    return "DataFabricDependency[" + recordTypeUuid + " <- " + dependentType + " " + dependentUuid + "]";
  }
}
