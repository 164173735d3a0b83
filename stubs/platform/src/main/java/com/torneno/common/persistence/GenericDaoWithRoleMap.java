// Stand-in for the host platform's GenericDaoWithRoleMap: a DAO of entities secured by a role map.
package com.torneno.common.persistence;

import com.torneno.security.acl.RoleMap;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;

public interface GenericDaoWithRoleMap<T, ID> extends GenericDao<T, ID> {

  EntityRoleMapUpdateResult<T> setRoleMap(T entity, RoleMap roleMap);

  String getUserRoleName(T entity);
}
