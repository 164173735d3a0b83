// Stand-in for the host platform's RoleMapEntry: the users and groups holding one role on an object.
package com.torneno.security.acl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "host_role_map_entry")
public class RoleMapEntry implements Serializable {

  @Id
  @GeneratedValue
  private Long id;

  @ManyToOne(optional = false)
  private Role role;

  // Eager (separate selects) so an entry stays readable after its session, e.g. as a previous role map.
  @ManyToMany(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "host_role_map_entry_user")
  private Set<UserEntity> users = new HashSet<>();

  @ManyToMany(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "host_role_map_entry_group")
  private Set<GroupEntity> groups = new HashSet<>();

  protected RoleMapEntry() {
  }

  public RoleMapEntry(Role role, Collection<UserEntity> users, Collection<GroupEntity> groups) {
    this.role = role;
    this.users.addAll(users);
    this.groups.addAll(groups);
  }

  public Role getRole() {
    return role;
  }

  public Set<UserEntity> getUsers() {
    return Collections.unmodifiableSet(users);
  }

  public Set<GroupEntity> getGroups() {
    return Collections.unmodifiableSet(groups);
  }

  // True iff a user of the entry has that name or a group of the entry has one of the ids.
  public boolean hasPermissionInRole(String username, Set<Long> groupIds) {
    return users.stream().anyMatch(u -> u.getUsername().equals(username))
        || groups.stream().anyMatch(g -> groupIds.contains(g.getId()));
  }

  @Override
  public String toString() {
    return role + ": users " + users + ", groups " + groups;
  }
}
