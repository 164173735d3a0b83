// Stand-in for the host platform's EntityRoleMapUpdateResult: the role-map change of a persisted entity.
package com.torneno.security.changelog;

import com.torneno.security.acl.RoleMap;

public class EntityRoleMapUpdateResult<T> extends RoleMapUpdateResult<T> {

  public EntityRoleMapUpdateResult(RoleMap previousRoleMap, RoleMap newRoleMap) {
    super(previousRoleMap, newRoleMap);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setObjectUuid(String objectUuid) {
    this.objectUuid = objectUuid;
  }

  public void setIsSystem(boolean system) {
    this.system = system;
  }

  public void setUser(String user) {
    this.user = user;
  }
}
