// Stand-in for the host platform's group rows: a group that role-map entries name.
package com.torneno.security.acl;

import com.torneno.type.refs.GroupRef;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "host_group")
public class GroupEntity implements GroupRef, Serializable {

  @Id
  private Long id;

  @Column(unique = true, nullable = false)
  private String uuid;

  protected GroupEntity() {
  }

  public GroupEntity(Long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  @Override
  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GroupEntity && id != null && id.equals(((GroupEntity) o).getId());
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    return uuid;
  }
}
