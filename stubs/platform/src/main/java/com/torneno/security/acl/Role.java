// Stand-in for the host platform's Role: a named role of a role map (rows seeded by the host).
package com.torneno.security.acl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "host_role")
public class Role implements Serializable {

  @Id
  private Long id;

  private String name;

  protected Role() {
  }

  public Role(Long id, String name) {
    this.id = id;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  // True iff userRoleName names a role placed at or before requiredRole in ascendingRoles (index 0 = highest).
  public static boolean hasSufficientPrivileges(String userRoleName, Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    if (userRoleName == null) {
      return false;
    }
    ImmutableList<Role> roles = ascendingRoles.asList();
    int required = roles.indexOf(requiredRole);
    for (int i = 0; i < roles.size(); i++) {
      if (userRoleName.equals(roles.get(i).getName())) {
        return required >= 0 && i <= required;
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Role && id != null && id.equals(((Role) o).getId());
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
