// Stand-in for the host's record types and their data: in-memory record types and rows, definition rows in the database.
package com.torneno.record.catalogue;

import com.torneno.core.data.RecordFieldData;
import com.torneno.core.expr.portable.Type;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.record.domain.RecordEventsConfig;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.HostUsers;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Usage: {@code catalogue.recordType("caseRT").field("caseId", Type.STRING, 255, "Order", CASE_ID)
 * .relationship("relEv", "evRT", "caseId", "caseId").steward("alice").eventRecordType("evRT").register();}
 * then {@code catalogue.addRow("caseRT", Map.of("caseId", "c1"))} (row values keyed by field uuid).
 * Registering a known uuid again replaces its fields, relationships, stewards and events config.
 */
public class RecordCatalogue {
  private final SessionFactory sessionFactory;
  private final Map<String, RecordTypeDefinition> recordTypes = new ConcurrentHashMap<>();
  private final Map<String, List<Map<String, Object>>> rows = new ConcurrentHashMap<>();
  private volatile int uniqueValuesLimit = 1000;

  public RecordCatalogue(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  public RecordTypeBuilder recordType(String uuid) {
    return new RecordTypeBuilder(uuid);
  }

  public void addRow(String recordTypeUuid, Map<String, Object> row) {
    rows.computeIfAbsent(recordTypeUuid, k -> new CopyOnWriteArrayList<>()).add(new LinkedHashMap<>(row));
  }

  /** Rows in insertion order (empty when none). */
  public List<Map<String, Object>> getRows(String recordTypeUuid) {
    return rows.getOrDefault(recordTypeUuid, List.of());
  }

  public int getUniqueValuesLimit() {
    return uniqueValuesLimit;
  }

  /** The definition with that uuid, or null. */
  public RecordTypeDefinition find(String uuid) {
    return uuid == null ? null : recordTypes.get(uuid);
  }

  public RecordTypeDefinition require(String uuid) throws ObjectNotFoundException {
    RecordTypeDefinition definition = find(uuid);
    if (definition == null) {
      throw new ObjectNotFoundException(uuid, ErrorCode.PERSISTED_NOT_FOUND);
    }
    return definition;
  }

  public RecordTypeDefinition requireById(Long id) throws ObjectNotFoundException {
    return recordTypes.values().stream().filter(d -> d.getId().equals(id)).findFirst()
        .orElseThrow(() -> new ObjectNotFoundException(id, ErrorCode.PERSISTED_NOT_FOUND));
  }

  public static ReadOnlyRecordRelationship relationship(SupportsReadOnlyReplicatedRecordType recordType, String relationshipUuid) {
    return recordType == null ? null : recordType.getRecordRelationshipCfgsReadOnly().stream()
        .filter(r -> r.getUuid().equals(relationshipUuid)).findFirst().orElse(null);
  }

  /** The record type reached from the root through the relationship uuids (null/empty: the root); null if broken. */
  public RecordTypeDefinition follow(String rootUuid, List<String> relationshipPath) {
    RecordTypeDefinition current = find(rootUuid);
    for (String relationshipUuid : relationshipPath == null ? List.<String>of() : relationshipPath) {
      ReadOnlyRecordRelationship relationship = relationship(current, relationshipUuid);
      current = relationship == null ? null : find(relationship.getTargetRecordTypeUuid());
    }
    return current;
  }

  public static CatalogueField field(RecordTypeDefinition recordType, String fieldUuid) {
    return recordType == null ? null : (CatalogueField) recordType.getRecordFields().stream()
        .filter(f -> f.getUuid().equals(fieldUuid)).findFirst().orElse(null);
  }

  /** Type/length of the field reached from the root through the relationships; invalid data when it does not resolve. */
  public RecordFieldData fieldData(String rootUuid, List<String> relationshipPath, String fieldUuid) {
    CatalogueField field = field(follow(rootUuid, relationshipPath), fieldUuid);
    return field == null ? RecordFieldData.invalid() : new RecordFieldData(true, field.length(), field.type());
  }

  private void store(RecordTypeDefinition definition) {
    RecordTypeDefinition previous = recordTypes.get(definition.getUuid());
    try (Session session = sessionFactory.openSession()) {
      session.beginTransaction();
      if (previous != null) {
        session.delete(session.get(RecordTypeDefinition.class, previous.getId()));
        session.flush();
      }
      session.save(definition);
      session.getTransaction().commit();
    }
    recordTypes.put(definition.getUuid(), definition);
  }

  public class RecordTypeBuilder {
    private final String uuid;
    private final List<CatalogueField> fields = new ArrayList<>();
    private final List<CatalogueRelationship> relationships = new ArrayList<>();
    private final RoleMap.Builder roleMap = RoleMap.builder();
    private String eventRecordTypeUuid;

    private RecordTypeBuilder(String uuid) {
      this.uuid = uuid;
    }

    /** displayName null: the uuid; semantic null: the default semantic of the type. */
    public RecordTypeBuilder field(String fieldUuid, Type type, int length, String displayName, MiningDataSemanticType semantic) {
      fields.add(new CatalogueField(fieldUuid, type, length, displayName == null ? fieldUuid : displayName, semantic));
      return this;
    }

    public RecordTypeBuilder field(String fieldUuid, Type type, int length) {
      return field(fieldUuid, type, length, null, null);
    }

    public RecordTypeBuilder relationship(String relationshipUuid, String targetRecordTypeUuid, String sourceFieldUuid, String targetFieldUuid) {
      relationships.add(new CatalogueRelationship(relationshipUuid, targetRecordTypeUuid, sourceFieldUuid, targetFieldUuid));
      return this;
    }

    public RecordTypeBuilder relationship(String relationshipUuid, String targetRecordTypeUuid) {
      return relationship(relationshipUuid, targetRecordTypeUuid, null, null);
    }

    /** Users (registered in HostUsers) holding the role on the record type. */
    public RecordTypeBuilder users(Role role, String... usernames) {
      for (String username : usernames) {
        roleMap.users(role, HostUsers.user(username));
      }
      return this;
    }

    /** Groups (registered in HostUsers) holding the role on the record type. */
    public RecordTypeBuilder groups(Role role, String... groupUuids) {
      for (String groupUuid : groupUuids) {
        roleMap.groups(role, HostUsers.group(groupUuid));
      }
      return this;
    }

    /** Data stewards (RECORD_TYPE_DATA_STEWARD) by username. */
    public RecordTypeBuilder steward(String... usernames) {
      return users(Roles.RECORD_TYPE_DATA_STEWARD, usernames);
    }

    public RecordTypeBuilder eventRecordType(String eventRecordTypeUuid) {
      this.eventRecordTypeUuid = eventRecordTypeUuid;
      return this;
    }

    public RecordTypeDefinition register() {
      RecordTypeDefinition definition = new RecordTypeDefinition(uuid, fields, relationships,
          new HashSet<>(roleMap.build().getEntriesByRole().values()),
          eventRecordTypeUuid == null ? null : new RecordEventsConfig(eventRecordTypeUuid));
      store(definition);
      return definition;
    }
  }
}
