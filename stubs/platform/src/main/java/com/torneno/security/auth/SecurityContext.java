// Stand-in for the host platform's SecurityContext: who the current user is and which groups they belong to.
package com.torneno.security.auth;

import com.torneno.security.acl.GroupEntity;
import com.torneno.security.acl.UserEntity;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SecurityContext {

  private final UserEntity user;
  private final List<GroupEntity> groups;

  public SecurityContext(UserEntity user, Collection<GroupEntity> groups) {
    this.user = user;
    this.groups = List.copyOf(groups);
  }

  public UserRef getUserRef() {
    return user;
  }

  public String getUserUuid() {
    return user.getUuid();
  }

  public List<GroupRef> getMemberGroupRefs() {
    return List.copyOf(groups);
  }

  public Collection<String> getMemberGroupUuids() {
    return groups.stream().map(GroupEntity::getUuid).collect(Collectors.toList());
  }

  @Override
  public String toString() {
    return user.getUsername() + " " + groups;
  }
}
