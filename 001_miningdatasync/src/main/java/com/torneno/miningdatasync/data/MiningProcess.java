/*
 * Persists a mining process together with everything attached to it: providers, data fabric
 * dependencies, field alerts, ad-hoc events, a sync schedule and role map entries, plus case and
 * event statistics and the outcome of recent syncs. Each collection setter, setRoleMap included,
 * goes through copyInto. copyInto refills the set already held, then passes each element to a link
 * callback that sets its back reference where one exists. MiningProcessProvider and
 * MiningProcessField reuse the same helper for their own sets. Enum-valued state is stored as
 * bytes and converted in the accessors.
 */
package com.torneno.miningdatasync.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.security.acl.HasRoleMap;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A mining process: the providers whose records are loaded into one event log of the process
 * mining server, its sync state and its role map. Collections are lazy; equality is identity.
 */
@Entity
@Table(name = "mining_process")
public class MiningProcess implements HasRoleMap, Serializable {
  /** Highest role first. */
  public static final ImmutableSet<Role> ALL_ROLES =
      ImmutableSet.of(Roles.MINING_PROCESS_ANALYST, Roles.MINING_PROCESS_VIEWER);

  @Id
  @GeneratedValue
  private Long id;
  @Column(unique = true)
  private String uuid;
  private String name;
  private String logId;
  @Column(length = 4000)
  private String description;
  private Double averageCaseDuration;
  private Double medianCaseDuration;
  private Long numberOfCases;
  private Long numberOfEvents;
  private Integer numberOfDistinctActions;
  /**
   * Holds the index of a MiningSyncStatus; a null column reads back as NOT_SYNCED.
   */
  private Byte syncStatusByte;
  private Long lastSuccessfulUpdateMs;
  private String lastSuccessfulUpdateByUserUuid;
  private Long failedUpdateMs;
  private String failedUpdateByUserUuid;
  @Lob
  private String mostRecentErrorJson;
  /**
   * Cascade ALL means persisting, merging or removing the process does the same to its schedule,
   * so the schedule never needs a save of its own.
   */
  @OneToOne(cascade = CascadeType.ALL)
  private MiningSyncSchedule syncSchedule;
  /**
   * The foreign key sits on the provider row (mappedBy), so the link is stored only once each
   * provider's miningProcess is set, which setMiningProcessProviders does. Providers dropped from
   * the set are deleted as orphans.
   */
  @OneToMany(mappedBy = "miningProcess", cascade = CascadeType.ALL, orphanRemoval = true)
  private Set<MiningProcessProvider> miningProcessProviders = new HashSet<>();
  /**
   * Unidirectional through the mining_process_dependency join table; a dependency holds no
   * reference back, hence the no-op link in its setter.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinTable(name = "mining_process_dependency")
  private Set<DataFabricDependencyEntity> miningProcessDependencies = new HashSet<>();
  @OneToMany(mappedBy = "miningProcess", cascade = CascadeType.ALL, orphanRemoval = true)
  private Set<MiningProcessFieldAlert> miningProcessFieldAlerts = new HashSet<>();
  /**
   * This mapping has no cascade, so saving or deleting the process does not carry over to ad-hoc
   * events; the MiningProcessField mapping cascades them instead.
   */
  @OneToMany(mappedBy = "miningProcess")
  private Set<MiningProcessAdHocEvent> miningProcessAdhocEvents = new HashSet<>();
  /**
   * Entries sit in their own table, joined through mining_process_role_map_entry; orphanRemoval
   * deletes any entry that setRoleMap leaves out.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinTable(name = "mining_process_role_map_entry",
      joinColumns = @JoinColumn(name = "mining_process_id"),
      inverseJoinColumns = @JoinColumn(name = "role_map_entry_id"))
  private Set<RoleMapEntry> roleMapEntries = new HashSet<>();

  public MiningProcess() {
  }

  /**
   * providers must be non-null because it is first copied into a new HashSet, while a null
   * dependencies set just yields an empty one. Going through the setters points every provider
   * back at this process.
   */
  public MiningProcess(String uuid, String logId, String name, String description,
      List<MiningProcessProvider> providers, Set<DataFabricDependencyEntity> dependencies) {
    this.uuid = uuid;
    this.logId = logId;
    this.name = name;
    this.description = description;
    setMiningProcessProviders(new HashSet<>(providers));
    setMiningProcessDependencies(dependencies);
  }

  /** Copies {@code from} into {@code into} (null clears it), telling each element to {@code link}. */
  static <T> Set<T> copyInto(Set<T> into, Collection<? extends T> from, Consumer<T> link) {
    if (into == null) {
      into = new HashSet<>();
    }
    // The identity check covers a caller passing the held set itself, where clearing first would
    // empty the source so addAll adds nothing. Example: into {a,b} with from {b,c} gives {b,c};
    // from == into keeps {a,b}; a null from leaves an empty set.
    if (from != into) {
      into.clear();
      if (from != null) {
        into.addAll(from);
      }
    }
    into.forEach(link);
    // Callers assign the result back to their field, so a non-null held set stays the same
    // collection object the persistence layer loaded, and elements taken out of it can be seen as
    // orphans.
    return into;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public String getLogId() {
    return logId;
  }

  public void setLogId(String logId) {
    this.logId = logId;
  }

  public MiningSyncStatus getSyncStatus() {
    return syncStatusByte == null ? MiningSyncStatus.NOT_SYNCED : MiningSyncStatus.valueOf(syncStatusByte);
  }

  public void setSyncStatus(MiningSyncStatus syncStatus) {
    this.syncStatusByte = syncStatus == null ? null : syncStatus.getIndex();
  }

  public Double getAverageCaseDuration() {
    return averageCaseDuration;
  }

  public void setAverageCaseDuration(Double averageCaseDuration) {
    this.averageCaseDuration = averageCaseDuration;
  }

  public Double getMedianCaseDuration() {
    return medianCaseDuration;
  }

  public void setMedianCaseDuration(Double medianCaseDuration) {
    this.medianCaseDuration = medianCaseDuration;
  }

  public Long getNumberOfCases() {
    return numberOfCases;
  }

  public void setNumberOfCases(Long numberOfCases) {
    this.numberOfCases = numberOfCases;
  }

  public Long getNumberOfEvents() {
    return numberOfEvents;
  }

  public void setNumberOfEvents(Long numberOfEvents) {
    this.numberOfEvents = numberOfEvents;
  }

  public Integer getNumberOfDistinctActions() {
    return numberOfDistinctActions;
  }

  public void setNumberOfDistinctActions(Integer numberOfDistinctActions) {
    this.numberOfDistinctActions = numberOfDistinctActions;
  }

  public void setLastSuccessfulUpdateMs(Long lastSuccessfulUpdateMs) {
    this.lastSuccessfulUpdateMs = lastSuccessfulUpdateMs;
  }

  public String getLastSuccessfulUpdateByUserUuid() {
    return lastSuccessfulUpdateByUserUuid;
  }

  public void setLastSuccessfulUpdateByUserUuid(String lastSuccessfulUpdateByUserUuid) {
    this.lastSuccessfulUpdateByUserUuid = lastSuccessfulUpdateByUserUuid;
  }

  public void setFailedUpdateMs(Long failedUpdateMs) {
    this.failedUpdateMs = failedUpdateMs;
  }

  public String getFailedUpdateByUserUuid() {
    return failedUpdateByUserUuid;
  }

  public void setFailedUpdateByUserUuid(String failedUpdateByUserUuid) {
    this.failedUpdateByUserUuid = failedUpdateByUserUuid;
  }

  public String getMostRecentErrorJson() {
    return mostRecentErrorJson;
  }

  public void setMostRecentErrorJson(String mostRecentErrorJson) {
    this.mostRecentErrorJson = mostRecentErrorJson;
  }

  public MiningSyncSchedule getSyncSchedule() {
    return syncSchedule;
  }

  public void setSyncSchedule(MiningSyncSchedule syncSchedule) {
    this.syncSchedule = syncSchedule;
  }

  public Set<MiningProcessProvider> getMiningProcessProviders() {
    return miningProcessProviders;
  }

  public void setMiningProcessProviders(Set<MiningProcessProvider> providers) {
    // The lambda sets each provider's owning-side reference; without it a newly added provider
    // would be stored with no process.
    miningProcessProviders = copyInto(miningProcessProviders, providers, p -> p.setMiningProcess(this));
  }

  public Set<DataFabricDependencyEntity> getMiningProcessDependencies() {
    return miningProcessDependencies;
  }

  public void setMiningProcessDependencies(Set<DataFabricDependencyEntity> dependencies) {
    miningProcessDependencies = copyInto(miningProcessDependencies, dependencies, d -> { });
  }

  public Set<MiningProcessFieldAlert> getMiningProcessFieldAlerts() {
    return miningProcessFieldAlerts;
  }

  /** A given alert whose id is already held keeps the held instance, so no two objects share one id. */
  public void setMiningProcessFieldAlerts(Set<MiningProcessFieldAlert> alerts) {
    Map<Long, MiningProcessFieldAlert> held = new HashMap<>();
    if (miningProcessFieldAlerts != null) {
      miningProcessFieldAlerts.forEach(a -> held.put(a.getId(), a));
    }
    // An alert without an id is new and kept as given; a saved one is swapped for the held
    // instance with that id when one exists. Example: held {A (id 5)}, given {A' (id 5), N (no
    // id)} gives {A, N}. Since alerts compare by identity, two given copies of id 5 both map to A
    // and collapse into one element.
    Set<MiningProcessFieldAlert> kept = alerts == null ? null
        : alerts.stream().map(a -> a.getId() == null ? a : held.getOrDefault(a.getId(), a)).collect(Collectors.toSet());
    miningProcessFieldAlerts = copyInto(miningProcessFieldAlerts, kept, a -> a.setMiningProcess(this));
  }

  public Set<MiningProcessAdHocEvent> getMiningProcessAdhocEvents() {
    return miningProcessAdhocEvents;
  }

  public void setMiningProcessAdhocEvents(Set<MiningProcessAdHocEvent> events) {
    miningProcessAdhocEvents = copyInto(miningProcessAdhocEvents, events, e -> e.setMiningProcess(this));
  }

  @Override
  public RoleMap getRoleMap() {
    return new RoleMap(roleMapEntries);
  }

  @Override
  public void setRoleMap(RoleMap roleMap) {
    // A null role map clears every entry; otherwise the held set is refilled with the values of
    // getEntriesByRole().
    roleMapEntries = copyInto(roleMapEntries, roleMap == null ? null : roleMap.getEntriesByRole().values(), e -> { });
  }

  /**
   * Role maps change only through the DAO's setRoleMap; with the identity id binder the entries
   * held here are already the stored ones, so nothing needs discarding before an update.
   */
  public void discardRoleMap() {
  }

  @Override
  public ImmutableSet<Role> getRoles() {
    return ALL_ROLES;
  }

  @Override
  public String toString() {
    // Only scalar columns are printed and nulls are skipped, so logging a process never touches
    // its lazy collections.
    return MoreObjects.toStringHelper(this).omitNullValues()
        .add("id", id).add("uuid", uuid).add("name", name).add("logId", logId)
        .add("syncStatusByte", syncStatusByte).add("numberOfCases", numberOfCases)
        .add("numberOfEvents", numberOfEvents).add("lastSuccessfulUpdateMs", lastSuccessfulUpdateMs)
        .add("failedUpdateMs", failedUpdateMs).toString();
  }
}
