// Stand-in for the host's user directory: registered users and groups, their security contexts and their rows.
package com.torneno.security.user;

import com.torneno.security.acl.GroupEntity;
import com.torneno.security.acl.UserEntity;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * JVM-wide directory (static, so the static SpringSecurityContextHelper.runAs can use it). Ids are
 * assigned here and stay fixed, and every user and group is written as a row into every attached
 * database, also into databases attached later (one per Spring context).
 */
public final class HostUsers {

  public static final String ADMINISTRATOR = "Administrator";

  private static final Map<String, UserEntity> USERS = new LinkedHashMap<>();
  private static final Map<String, List<String>> USER_GROUPS = new LinkedHashMap<>();
  private static final Map<String, GroupEntity> GROUPS = new LinkedHashMap<>();
  private static final List<SessionFactory> DATABASES = new CopyOnWriteArrayList<>();
  private static long lastId;

  static {
    addUser(ADMINISTRATOR, "u-administrator");
    SpringSecurityContextHelper.setUserDirectory(HostUsers::contextFor);
  }

  private HostUsers() {
  }

  // Registers a group (idempotent) and returns it.
  public static synchronized GroupEntity addGroup(String uuid) {
    GroupEntity group = GROUPS.get(uuid);
    if (group == null) {
      group = new GroupEntity(++lastId, uuid);
      GROUPS.put(uuid, group);
      writeRows();
    }
    return group;
  }

  // Registers a user (or replaces the uuid/groups of a known one, keeping its id); unknown groups are added.
  public static synchronized UserEntity addUser(String username, String uuid, String... groupUuids) {
    List<String> groups = new ArrayList<>();
    for (String groupUuid : groupUuids) {
      addGroup(groupUuid);
      groups.add(groupUuid);
    }
    UserEntity known = USERS.get(username);
    UserEntity user = new UserEntity(known == null ? ++lastId : known.getId(), username, uuid);
    USERS.put(username, user);
    USER_GROUPS.put(username, groups);
    writeRows();
    return user;
  }

  public static synchronized UserEntity user(String username) {
    UserEntity user = USERS.get(username);
    if (user == null) {
      throw new IllegalArgumentException("Unknown user: " + username);
    }
    return user;
  }

  public static synchronized GroupEntity group(String uuid) {
    GroupEntity group = GROUPS.get(uuid);
    if (group == null) {
      throw new IllegalArgumentException("Unknown group: " + uuid);
    }
    return group;
  }

  public static synchronized SecurityContext contextFor(String username) {
    return new SecurityContext(user(username), USER_GROUPS.get(username).stream().map(GROUPS::get).toList());
  }

  // Writes all users and groups into the database now and after every later registration.
  public static synchronized void attach(SessionFactory sessionFactory) {
    DATABASES.add(sessionFactory);
    writeRows();
  }

  private static void writeRows() {
    DATABASES.removeIf(SessionFactory::isClosed);
    for (SessionFactory sessionFactory : DATABASES) {
      try (Session session = sessionFactory.openSession()) {
        session.beginTransaction();
        GROUPS.values().forEach(session::merge);
        USERS.values().forEach(session::merge);
        session.getTransaction().commit();
      }
    }
  }
}
