// Stand-in for the host platform's RecordTypeDefinition: stored record type row; fields/relationships kept in memory.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceConfiguration;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "host_record_type_definition")
public class RecordTypeDefinition implements SupportsReadOnlyReplicatedRecordType, Serializable {
  public static final Collection<Role> ALL_DATA_STEWARD_ROLES =
      List.of(Roles.RECORD_TYPE_DATA_STEWARD, Roles.RECORD_TYPE_PROD_DATA_STEWARD);

  @Id
  @GeneratedValue
  private Long id;

  @Column(unique = true, nullable = false)
  private String uuid;

  @OneToMany(cascade = CascadeType.ALL)
  @JoinTable(name = "host_rtd_role_map_entries")
  private Set<RoleMapEntry> roleMapEntries = new HashSet<>();

  @OneToOne(cascade = CascadeType.ALL)
  @JoinColumn(name = "record_events_cfg_id")
  private RecordEventsConfig recordEventsConfig;

  @Transient
  private List<ReadOnlyRecordSourceField> recordFields = new ArrayList<>();

  @Transient
  private List<ReadOnlyRecordRelationship> recordRelationships = new ArrayList<>();

  public RecordTypeDefinition() {
  }

  public RecordTypeDefinition(String uuid, List<? extends ReadOnlyRecordSourceField> recordFields,
      List<? extends ReadOnlyRecordRelationship> recordRelationships, Set<RoleMapEntry> roleMapEntries,
      RecordEventsConfig recordEventsConfig) {
    this.uuid = uuid;
    this.recordFields = new ArrayList<>(recordFields);
    this.recordRelationships = new ArrayList<>(recordRelationships);
    this.roleMapEntries = new HashSet<>(roleMapEntries);
    this.recordEventsConfig = recordEventsConfig;
  }

  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public Set<RoleMapEntry> getRoleMapEntries() {
    return roleMapEntries;
  }

  public List<ReadOnlyRecordSourceField> getRecordFields() {
    return recordFields;
  }

  @Override
  public ReadOnlyRecordSourceConfiguration getSourceConfiguration() {
    return () -> recordFields;
  }

  @Override
  public List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly() {
    return recordRelationships;
  }

  @Override
  public String toString() {
    return "RecordTypeDefinition[" + id + ", " + uuid + "]";
  }
}
