// Stand-in for the host platform's RoleMap: an object's role-map entries, by role.
package com.torneno.security.acl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class RoleMap implements Serializable {

  private final Map<Role, RoleMapEntry> entriesByRole = new LinkedHashMap<>();

  public RoleMap(Collection<RoleMapEntry> entries) {
    if (entries != null) {
      entries.forEach(e -> entriesByRole.put(e.getRole(), e));
    }
  }

  public Map<Role, RoleMapEntry> getEntriesByRole() {
    return Collections.unmodifiableMap(entriesByRole);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Role name -> [usernames, group uuids], sorted, without empty entries: what equality and text use.
  private Map<String, List<Set<String>>> content() {
    Map<String, List<Set<String>>> content = new TreeMap<>();
    entriesByRole.values().forEach(e -> {
      Set<String> users = new TreeSet<>();
      Set<String> groups = new TreeSet<>();
      e.getUsers().forEach(u -> users.add(u.getUsername()));
      e.getGroups().forEach(g -> groups.add(g.getUuid()));
      if (!users.isEmpty() || !groups.isEmpty()) {
        content.put(e.getRole().getName(), List.of(users, groups));
      }
    });
    return content;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RoleMap && content().equals(((RoleMap) o).content());
  }

  @Override
  public int hashCode() {
    return content().hashCode();
  }

  @Override
  public String toString() {
    List<String> parts = new ArrayList<>();
    content().forEach((role, members) -> parts.add(role + ": users " + members.get(0) + ", groups " + members.get(1)));
    return String.join("; ", parts);
  }

  // Builds a role map of new (unsaved) entries, e.g. RoleMap.builder().users(Roles.MINING_PROCESS_VIEWER, bob).build().
  public static class Builder {

    private final Map<Role, Set<UserEntity>> users = new LinkedHashMap<>();
    private final Map<Role, Set<GroupEntity>> groups = new LinkedHashMap<>();

    public Builder users(Role role, UserEntity... members) {
      users.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(Arrays.asList(members));
      groups.computeIfAbsent(role, r -> new LinkedHashSet<>());
      return this;
    }

    public Builder groups(Role role, GroupEntity... members) {
      users.computeIfAbsent(role, r -> new LinkedHashSet<>());
      groups.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(Arrays.asList(members));
      return this;
    }

    public RoleMap build() {
      List<RoleMapEntry> entries = new ArrayList<>();
      users.forEach((role, members) -> entries.add(new RoleMapEntry(role, members, groups.get(role))));
      return new RoleMap(entries);
    }
  }
}
