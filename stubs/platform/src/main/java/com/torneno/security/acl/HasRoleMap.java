// Stand-in for the host platform's role-map bound: an entity secured by a role map (mapped as "roleMapEntries").
package com.torneno.security.acl;

import com.google.common.collect.ImmutableSet;

public interface HasRoleMap {

  RoleMap getRoleMap();

  void setRoleMap(RoleMap roleMap);

  // The entity's roles, highest first.
  ImmutableSet<Role> getRoles();
}
