// Stand-in for the host platform's KdbRdbmsIdBinder: maps user/group ids between two id spaces.
package com.torneno.security.user.service;

import com.torneno.security.acl.RoleMap;
import com.torneno.type.refs.GroupRef;

import java.util.Collection;
import java.util.Map;

public interface KdbRdbmsIdBinder {

  // Rdbms group id -> the group's reference in the other id space.
  Map<Long, GroupRef> fromRdbmsGroupRefToK(Collection<? extends GroupRef> groupRefs);

  RoleMap bindRoleMapFromRdbmsToK(RoleMap roleMap);

  RoleMap bindRoleMapFromKToRdbms(RoleMap roleMap);
}
