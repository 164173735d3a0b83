// Stand-in for the host platform's RoleMapUpdateResult: a role-map change (previous and new role map, who, what).
package com.torneno.security.changelog;

import com.torneno.security.acl.RoleMap;

import java.util.Objects;

public class RoleMapUpdateResult<T> {

  public final RoleMap newRoleMap;
  protected final RoleMap previousRoleMap;
  protected boolean system;
  protected String user;
  protected String name;
  protected String objectUuid;

  public RoleMapUpdateResult(RoleMap previousRoleMap, RoleMap newRoleMap) {
    this.previousRoleMap = previousRoleMap;
    this.newRoleMap = newRoleMap;
  }

  public boolean isSystem() {
    return system;
  }

  public RoleMap getPreviousRoleMap() {
    return previousRoleMap;
  }

  public boolean hasUpdated() {
    return !Objects.equals(previousRoleMap, newRoleMap);
  }

  public String getUser() {
    return user;
  }

  public String getName() {
    return name;
  }

  public String getObjectUuid() {
    return objectUuid;
  }

  public String getPreviousRoleMapString(StringFormatter formatter) {
    return formatter.format(previousRoleMap);
  }

  public String getNewRoleMapString(StringFormatter formatter) {
    return formatter.format(newRoleMap);
  }
}
