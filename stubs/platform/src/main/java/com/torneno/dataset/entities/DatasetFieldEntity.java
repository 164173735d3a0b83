// Stand-in for the host platform's DatasetFieldEntity: one field of a dataset (record field or analyst custom field).
package com.torneno.dataset.entities;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "host_dataset_field")
public class DatasetFieldEntity implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  private String uuid;
  private String fieldPath;
  private String displayName;
  @Lob
  private String description;
  private String relPathFromRoot;
  private String recordFieldUuid;
  private String recordTypeUuid;
  @OneToOne(cascade = CascadeType.ALL)
  @JoinColumn(name = "custom_field_info_id")
  private DatasetCustomFieldInfoEntity datasetCustomFieldInfo;

  public DatasetFieldEntity() {
  }

  /** A record field: fieldPath = [relPathFromRoot + "/"] + recordFieldUuid, new random uuid. */
  public static DatasetFieldEntity forRecordField(String fieldPath, String recordTypeUuid, String displayName, String description) {
    DatasetFieldEntity field = new DatasetFieldEntity();
    field.uuid = UUID.randomUUID().toString();
    field.fieldPath = fieldPath;
    int slash = fieldPath.lastIndexOf('/');
    field.relPathFromRoot = slash < 0 ? "" : fieldPath.substring(0, slash);
    field.recordFieldUuid = fieldPath.substring(slash + 1);
    field.recordTypeUuid = recordTypeUuid;
    field.displayName = displayName;
    field.description = description;
    return field;
  }

  /** An analyst custom field: uuid = the analyst custom field uuid. */
  public static DatasetFieldEntity forCustomField(String uuid, String displayName, String description, DatasetCustomFieldInfoEntity info) {
    DatasetFieldEntity field = new DatasetFieldEntity();
    field.uuid = uuid;
    field.displayName = displayName;
    field.description = description;
    field.datasetCustomFieldInfo = info;
    return field;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getFieldPath() {
    return fieldPath;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getRelPathFromRoot() {
    return relPathFromRoot;
  }

  public String getRecordFieldUuid() {
    return recordFieldUuid;
  }

  public String getRecordTypeUuid() {
    return recordTypeUuid;
  }

  public DatasetCustomFieldInfoEntity getDatasetCustomFieldInfo() {
    return datasetCustomFieldInfo;
  }

  public void setDatasetCustomFieldInfo(DatasetCustomFieldInfoEntity datasetCustomFieldInfo) {
    this.datasetCustomFieldInfo = datasetCustomFieldInfo;
  }
}
