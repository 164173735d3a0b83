// Stand-in for the host platform's user rows: a user that role-map entries name.
package com.torneno.security.acl;

import com.torneno.type.refs.UserRef;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "host_user")
public class UserEntity implements UserRef, Serializable {

  @Id
  private Long id;

  @Column(unique = true, nullable = false)
  private String username;

  private String uuid;

  protected UserEntity() {
  }

  public UserEntity(Long id, String username, String uuid) {
    this.id = id;
    this.username = username;
    this.uuid = uuid;
  }

  public Long getId() {
    return id;
  }

  @Override
  public String getUsername() {
    return username;
  }

  public String getUuid() {
    return uuid;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UserEntity && id != null && id.equals(((UserEntity) o).getId());
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    return username;
  }
}
