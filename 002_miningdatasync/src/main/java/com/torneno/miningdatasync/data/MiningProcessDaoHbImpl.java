/*
 * Provides Hibernate-backed storage and queries for mining processes. It looks them up by id,
 * name, uuid or log id, and it forces lazy collections to load for providers, fields, alerts, ad
 * hoc events, dependencies and sync schedules. Listings can be access-filtered by the process role
 * map, by data-steward roles on the case record type, or by either. Most of the code serves
 * getMiningProcessStats, which runs many independent queries. These are built from shared
 * DetachedCriteria helpers that join processes to providers, fields, filter configs, schedules and
 * ad hoc events under fixed aliases. The returned rows are then folded into buckets and max, min
 * and average values for MiningProcessStats.
 */
package com.torneno.miningdatasync.data;

import com.appian.dl.core.stats.Stats;
import com.appian.dl.core.stats.StatsBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.metrics.MiningProcessStats;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningProcessFiltersDeserializer;
import com.torneno.miningdatasync.service.MiningProcessFiltersDeserializerImpl;
import com.torneno.rdbms.hb.AggregatedValuesTransformer;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.rdbms.hb.HibernateUtils;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Root;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.hibernate.transform.Transformers;

/**
 * The entity id type is Long. count, get, getAll, getByUuid, deleteByProperty,
 * getDistinctCountByCriteria and the role-map filter pieces are inherited from the generic DAO.
 * This class adds the mining-specific joins, the access rules and the statistics.
 */
public class MiningProcessDaoHbImpl extends GenericDaoWithRoleMapHbImpl<MiningProcess, Long> implements MiningProcessDao {

  /**
   * Aliases for the root entity and its joined associations. Every helper below starts a new
   * criteria from getCriteriaForMiningProcesses, so separate queries can reuse the same alias
   * names. A single criteria cannot create the same alias twice.
   */
  private static final String MINING_PROCESS_ALIAS = "mp";
  private static final String SYNC_SCHEDULE_ALIAS = "mss";
  private static final String MINING_PROCESS_PROVIDERS_ALIAS = "mpp";
  private static final String MINING_PROCESS_FIELDS_ALIAS = "mpf";
  private static final String MINING_DATASET_FIELD_ALIAS = "dsf";
  private static final String MINING_DATASET_CUSTOM_FIELD_INFO_ALIAS = "dscfi";
  private static final String MINING_PROCESS_AD_HOC_EVENT_ALIAS = "mpahe";
  private static final String DATASET_ALIAS = "d";
  private static final String RECORD_TYPE_DEFINITION_ALIAS = "rtd";
  private static final String RECORD_EVENTS_CFG_DEFINITION_ALIAS = "rec";
  private static final String ROLE_MAP_ENTRIES_ALIAS = "rme";
  private static final String MINING_PROCESS_FILTERS_CFG_ALIAS = "mpfc";

  /**
   * Appended to the provider and dataset aliases inside the record-events subquery so they do not
   * clash with the outer query's aliases. For example, the subquery's provider alias becomes
   * mpp_subquery.
   */
  private static final String SUBQUERY_ALIAS_SUFFIX = "_subquery";

  private static final String DOT = ".";

  /**
   * Alias-qualified property paths, such as mss.activated. Each resolves only on a criteria that
   * has created the matching alias: the sync-schedule join for the first two, and the field and
   * custom-field-info joins for the others.
   */
  private static final String SYNC_SCHEDULE_ACTIVATED_KEY = SYNC_SCHEDULE_ALIAS + DOT + "activated";
  private static final String SYNC_SCHEDULE_FREQUENCY_BYTE_KEY = SYNC_SCHEDULE_ALIAS + DOT + "frequencyByte";
  public static final String MINING_DATASET_CUSTOM_FIELD_TEMPLATE_KEY = MINING_DATASET_CUSTOM_FIELD_INFO_ALIAS + DOT + "fieldTemplateTypeByte";
  private static final String MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY = MINING_PROCESS_FIELDS_ALIAS + DOT + "semanticByte";

  /**
   * Keys of the attribute bucket maps. The case and event maps use the same five keys but are
   * separate copies, so their counts never mix.
   */
  private static final String NUMBER_OF_PROCESSES_WITH_1_TO_5_ATTRIBUTES = "numberOfProcessesWith1to5Attributes";
  private static final String NUMBER_OF_PROCESSES_WITH_6_TO_10_ATTRIBUTES = "numberOfProcessesWith6to10Attributes";
  private static final String NUMBER_OF_PROCESSES_WITH_11_TO_20_ATTRIBUTES = "numberOfProcessesWith11to20Attributes";
  private static final String NUMBER_OF_PROCESSES_WITH_21_TO_30_ATTRIBUTES = "numberOfProcessesWith21to30Attributes";
  private static final String NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_ATTRIBUTES = "numberOfProcessesWithMoreThan30Attributes";
  /**
   * Keys of the filter maps. The maximum and minimum keys hold filter counts rather than process
   * counts, which is why countProcessesInFilterBuckets adds up only the four range keys.
   */
  private static final String MAXIMUM_NUMBER_OF_FILTERS = "maximumNumberOfFilters";
  private static final String MINIMUM_NUMBER_OF_FILTERS = "minimumNumberOfFilters";
  private static final String NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS = "numberOfProcessesWith1to5Filters";
  private static final String NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS = "numberOfProcessesWith6to10Filters";
  private static final String NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS = "numberOfProcessesWith11to20Filters";
  private static final String NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS = "numberOfProcessesWithGreaterThan20Filters";

  /**
   * Runs id-only projections over a filter criteria. It receives getSession as a method reference,
   * so each call reads the session current at that moment rather than one captured at
   * construction.
   */
  private final BulkMiningProcessQueryProjection bulkMiningProcessQueryProjection;

  /**
   * Turns a provider's filters config JSON into MiningProcessProviderFilters. It is used only when
   * counting ad hoc recommendations that appear in event filters.
   */
  private final MiningProcessFiltersDeserializer miningProcessFiltersDeserializer;

  /**
   * This constructor builds its own filters deserializer over FromJson19r3Function. The protected
   * constructor below instead takes the deserializer and an id binder from the caller.
   */
  public MiningProcessDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
    this.bulkMiningProcessQueryProjection = new BulkMiningProcessQueryProjection(this::getSession, this.getEntityName());
    this.miningProcessFiltersDeserializer = new MiningProcessFiltersDeserializerImpl(new FromJson19r3Function());
  }

  protected MiningProcessDaoHbImpl(
      DaoContext daoContext,
      KdbRdbmsIdBinder kdbRdbmsIdBinder,
      MiningProcessFiltersDeserializer miningProcessFiltersDeserializer
  ) {
    super(daoContext);
    // Sets the caller's id binder on the inherited DAO. Nothing else in this class reads it.
    this.setKdbRdbmsIdBinder(kdbRdbmsIdBinder);
    this.bulkMiningProcessQueryProjection = new BulkMiningProcessQueryProjection(this::getSession, this.getEntityName());
    this.miningProcessFiltersDeserializer = miningProcessFiltersDeserializer;
  }

  @Override
  public MiningProcess getByName(String name) {
    // All three single-property lookups go through getByProperty. They return null when no row
    // matches and throw when more than one row does.
    return getByProperty("name", name);
  }

  @Override
  public MiningProcess getByUuid(String uuid) {
    return getByProperty("uuid", uuid);
  }

  @Override
  public MiningProcess getByLogId(String logId) {
    return getByProperty("logId", logId);
  }

  @Override
  public List<MiningProcess> getAll() {
    return super.getAll();
  }

  @Override
  public List<MiningProcess> getAllWithContext(Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    // Runs in two steps. The filter criteria joins role maps, users, groups and case-provider
    // record types, which can repeat a process across many rows. Only process ids are taken from
    // that criteria, and the entities are then loaded by id in a second query that has none of the
    // filtering joins.
    Criteria criteria = newFilterCriteriaWithCaseRecordTypeDataStewardAccessOrProcessRoleMapAccess(
        requiredRole,
        ascendingRoles,
        true
    );
    List<Long> miningProcessIds = bulkMiningProcessQueryProjection.getMiningProcessIds(criteria);
    return getMiningProcessEntitiesForIds(miningProcessIds);
  }

  @Override
  public List<MiningProcess> getByUuidsWithContext(
      Role requiredRole,
      ImmutableSet<Role> ascendingRoles,
      Set<String> miningProcessUuids) {
    // Unlike getAllWithContext, this loads entities straight from the filtering criteria. It
    // relies on DISTINCT_ROOT_ENTITY to collapse, in memory, the duplicate roots produced by the
    // role-map and data-steward joins.
    Criteria c = newFilterCriteriaWithCaseRecordTypeDataStewardAccessOrProcessRoleMapAccess(
        requiredRole,
        ascendingRoles,
        true
    );
    c.add(Restrictions.in("uuid", miningProcessUuids));
    c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

    return c.list();
  }

  @Override
  public List<MiningProcess> getByUuidsWithoutContext(Set<String> miningProcessUuids) {
    // Applies no access filter: any process with a listed uuid is returned, whatever the caller's
    // roles.
    return super.getByUuid(miningProcessUuids);
  }

  @Override
  public List<MiningProcess> getMostRecentlySyncedProcesses(int maxResults) {
    // The first query returns processes with a last success time, newest first. For example, with
    // maxResults 10 and 7 such processes, the second query asks for 3 processes with a null time,
    // and the result lists the 7 synced processes first and then those 3.
    List<MiningProcess> miningProcessesByLastSuccessTime = getMostRecentlySyncedProcessesInternal(
        maxResults,
        true
    );

    // A full list of processes with a last success time leaves no room for padding
    if (miningProcessesByLastSuccessTime.size() == maxResults) {
      return miningProcessesByLastSuccessTime;
    }

    // Pad the end of the list with processes that have no last success time, in id order
    List<MiningProcess> miningProcessesWithNullLastSuccessTime = getMostRecentlySyncedProcessesInternal(
        maxResults - miningProcessesByLastSuccessTime.size(),
        false
    );

    return Stream.concat(miningProcessesByLastSuccessTime.stream(), miningProcessesWithNullLastSuccessTime.stream()).collect(Collectors.toList());
  }

  /**
   * Returns early on an empty id list, so no query is issued with an empty IN list.
   */
  private List<MiningProcess> getMiningProcessEntitiesForIds(List<Long> miningProcessIds) {
    if (miningProcessIds.isEmpty()) {
      return Collections.emptyList();
    }
    Session s = getSession();
    Criteria criteria = s.createCriteria(getEntityName());
    criteria.add(Restrictions.in("id", miningProcessIds));
    criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    return criteria.list();
  }

  /**
   * The results are beans built by aliasToBean from a projection, not managed entities. Only the
   * thirteen properties listed in getAllMiningProcessPropertyProjection are populated, and
   * collections stay as the bean's no-argument constructor leaves them.
   */
  private List<MiningProcess> getMostRecentlySyncedProcessesInternal(int maxResults, boolean shouldLastSuccessTimeBeNonNull) {
    ProjectionList miningProcessProjections = getAllMiningProcessPropertyProjection();
    // Uses the viewer role with every process role counting as at least viewer. The flag is false,
    // so case record type data stewards get no access here unless the process role map also grants
    // it.
    Criteria c = newFilterCriteriaWithCaseRecordTypeDataStewardAccessOrProcessRoleMapAccess(
        Roles.MINING_PROCESS_VIEWER,
        MiningProcess.ALL_ROLES,
        false
    );

    if (shouldLastSuccessTimeBeNonNull) {
      c.add(Restrictions.isNotNull("lastSuccessfulUpdateMs"));
      c.addOrder(Order.desc("lastSuccessfulUpdateMs"));
    } else {
      c.add(Restrictions.isNull("lastSuccessfulUpdateMs"));
      c.addOrder(Order.asc("id"));
    }

    // The distinct projection removes the duplicate rows produced by the role-map joins before
    // setMaxResults applies. As a result, the limit counts processes rather than join rows.
    c.setProjection(Projections.distinct(miningProcessProjections));
    c.setResultTransformer(Transformers.aliasToBean(MiningProcess.class));
    c.setMaxResults(maxResults);

    return c.list();
  }

  /**
   * Each alias must equal a MiningProcess property that has a setter, because aliasToBean sets
   * values by alias name. A property added here also needs that setter.
   */
  private ProjectionList getAllMiningProcessPropertyProjection() {
    return Projections.projectionList()
        .add(Projections.property("id"), "id")
        .add(Projections.property("logId"), "logId")
        .add(Projections.property("name"), "name")
        .add(Projections.property("uuid"), "uuid")
        .add(Projections.property("description"), "description")
        .add(Projections.property("averageCaseDuration"), "averageCaseDuration")
        .add(Projections.property("medianCaseDuration"), "medianCaseDuration")
        .add(Projections.property("numberOfCases"), "numberOfCases")
        .add(Projections.property("syncStatusByte"), "syncStatusByte")
        .add(Projections.property("lastSuccessfulUpdateMs"), "lastSuccessfulUpdateMs")
        .add(Projections.property("lastSuccessfulUpdateByUserUuid"), "lastSuccessfulUpdateByUserUuid")
        .add(Projections.property("failedUpdateMs"), "failedUpdateMs")
        .add(Projections.property("failedUpdateByUserUuid"), "failedUpdateByUserUuid");
  }

  @Override
  public Set<DataFabricDependencyEntity> getMiningProcessDependenciesById(Long id) throws MiningProcessNotFoundException {
    // Loads the process by id and then forces its lazy dependency collection to load, so the
    // returned set can be read after the session is gone. The next getters follow the same pattern
    // for alerts, ad hoc events, providers and the sync schedule.
    MiningProcess miningProcess = this.get(id);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving DataFabricDependencyEntities for id: " + id);
    }

    Hibernate.initialize(miningProcess.getMiningProcessDependencies());
    return miningProcess.getMiningProcessDependencies();
  }

  @Override
  public Set<MiningProcessFieldAlert> getMiningProcessFieldAlerts(Long id) throws MiningProcessNotFoundException {
    MiningProcess miningProcess = this.get(id);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving MiningProcessFieldAlerts for id: " + id);
    }

    Hibernate.initialize(miningProcess.getMiningProcessFieldAlerts());
    return miningProcess.getMiningProcessFieldAlerts();
  }


  @Override
  public Set<MiningProcessAdHocEvent> getMiningProcessAdHocEvents(Long id) throws MiningProcessNotFoundException {
    MiningProcess miningProcess = this.get(id);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving MiningProcessAdhocEvents for id: " + id);
    }
    Hibernate.initialize(miningProcess.getMiningProcessAdhocEvents());
    return miningProcess.getMiningProcessAdhocEvents();
  }

  @Override
  public Set<MiningProcessProvider> getProvidersById(Long id) throws MiningProcessNotFoundException {
    MiningProcess miningProcess = this.get(id);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving MiningProcessProviders for id: " + id);
    }

    // Loads two levels: the providers, then each provider's fields. A caller walking from provider
    // to field therefore needs no open session.
    initializeMiningProcessProvidersAndMiningProcessFields(miningProcess);
    return miningProcess.getMiningProcessProviders();
  }

  @Override
  public Set<MiningProcessProvider> getProvidersByUuid(String uuid) throws MiningProcessNotFoundException {
    MiningProcess miningProcess = this.getByUuid(uuid);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving MiningProcessProviders for uuid: " + uuid);
    }

    initializeMiningProcessProvidersAndMiningProcessFields(miningProcess);
    return miningProcess.getMiningProcessProviders();
  }

  @Override
  public Set<MiningProcessProvider> getProvidersByLogId(String logId) throws MiningProcessNotFoundException {
    MiningProcess miningProcess = this.getByLogId(logId);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving MiningProcessProviders for logId: " + logId);
    }

    initializeMiningProcessProvidersAndMiningProcessFields(miningProcess);
    return miningProcess.getMiningProcessProviders();
  }

  @Override
  public MiningSyncSchedule getSyncScheduleById(Long id) throws MiningProcessNotFoundException {
    MiningProcess miningProcess = this.get(id);

    if (miningProcess == null) {
      throw new MiningProcessNotFoundException("Mining process not found while retrieving MiningSyncSchedule for id: " + id);
    }

    Hibernate.initialize(miningProcess.getSyncSchedule());
    return miningProcess.getSyncSchedule();
  }

  @Override
  public void deleteByLogId(String logId) {
    super.deleteByProperty("logId", logId);
  }

  @Override
  public List<MiningProcess> getAllWithoutDependencies() {
    Session session = this.getSession();
    Criteria criteria = session.createCriteria(getEntityName());
    // Keeps only processes whose dependency collection has no members, whatever their other
    // associations hold.
    criteria.add(Restrictions.isEmpty("miningProcessDependencies"));

    return criteria.list();
  }

  @Override
  public Map<Long, Long> getCountOfAlertsForMiningProcessesById(Set<Long> miningProcessIds) {
    DetachedCriteria dCriteria = DetachedCriteria.forEntityName(getEntityName());

    // Note the created Alias is not currently used explicitly as we are forgoing
    // joining the miningProcessFieldAlert properties alongside the miningProcess
    // properties. Instead we make use of the fact that the InnerJoin only returns
    // MiningProcess entities with at least one corresponding miningProcessFieldAlert
    // i.e. we get the count of miningProcessFieldAlerts only for miningProcesses
    // with at least one alert/error. We fill in the rest with 0
    dCriteria.createAlias("miningProcessFieldAlerts", "miningProcessFieldAlert", JoinType.INNER_JOIN);
    // The id set is not empty: the service returns an empty map for an empty set without calling here.
    dCriteria.add(Restrictions.in("id", miningProcessIds));

    // Grouping by process id and counting rows gives one row per process that has at least one
    // alert. For example, with ids {1, 2, 3} where only process 2 has 4 alerts, the query returns
    // one row (2, 4) and the method returns {1: 0, 2: 4, 3: 0}.
    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.groupProperty("id"));
    projectionList.add(Projections.rowCount());
    dCriteria.setProjection(projectionList);

    List<Object[]> queryResults = dCriteria.getExecutableCriteria(getSession()).list();

    // We default these values to 0 and update them to the non-zero actual
    // values subsequently
    Map<Long, Long> idToCountMap = new HashMap<>();
    miningProcessIds.forEach(id -> idToCountMap.put(id, 0L));

    for (Object[] row : queryResults) {
      // The query is limited to the requested ids, so each row replaces a zero default and never
      // adds a new key.
      idToCountMap.put((Long) row[0], (Long) row[1]);
    }

    return idToCountMap;
  }

  @Override
  public void setMiningProcessFieldAlerts(MiningProcess miningProcess, Set<MiningProcessFieldAlert> miningProcessFieldAlerts) {
    // Replaces the whole alert collection and then re-associates the process with the current
    // session through update. Changes are written when that session flushes.
    miningProcess.setMiningProcessFieldAlerts(miningProcessFieldAlerts);
    getSession().update(miningProcess);
  }

  public Class<? extends MiningProcess> getEntityClass() {
    return MiningProcess.class;
  }

  /**
   * Not supported; filtering goes through
   * newFilterCriteriaWithCaseRecordTypeDataStewardAccessOrProcessRoleMapAccess instead.
   *
   * @throws IllegalStateException always
   */
  protected Criteria newFilterCriteria(Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    throw new IllegalStateException("Method not supported");
  }

  /**
   * Per template type: processes is the number of processes with at least one custom field of that
   * type, and total is the number of such fields. min, max and average are fields per process,
   * taken over only those processes.
   */
  private record CustomFieldTypeStatistics(
      DatasetCustomFieldTemplateType type,
      long processes,
      long total,
      long min,
      double average,
      long max) {
  }

  /**
   * Builds statistic data from mining processes.
   *
   * @return {@link MiningProcessStats}
   */
  @Override
  public MiningProcessStats getMiningProcessStats() {

    // These stay zero when there are no processes, because the max/min/average queries below run
    // only when numberOfProcesses is positive.
    long maximumNumberOfCaseRows = 0;
    long minimumNumberOfCaseRows = 0;
    long averageNumberOfCaseRows = 0;

    // Copied into a HashMap because Map.of gives an immutable map, and the buckets are later
    // incremented with put.
    HashMap<String, Long> caseAttributeBucketToCount = new HashMap<>(Map.of(
        NUMBER_OF_PROCESSES_WITH_1_TO_5_ATTRIBUTES, 0L,
        NUMBER_OF_PROCESSES_WITH_6_TO_10_ATTRIBUTES, 0L,
        NUMBER_OF_PROCESSES_WITH_11_TO_20_ATTRIBUTES, 0L,
        NUMBER_OF_PROCESSES_WITH_21_TO_30_ATTRIBUTES, 0L,
        NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_ATTRIBUTES, 0L));

    // A separate copy so event attribute counts do not add onto case attribute counts.
    Map<String, Long> eventAttributeBucketToCount = new HashMap<>(caseAttributeBucketToCount);

    long maximumNumberOfEventRows = 0;
    long minimumNumberOfEventRows = 0;
    long averageNumberOfEventRows = 0;

    int maximumNumberOfDistinctActions = 0;
    int minimumNumberOfDistinctActions = 0;
    double averageNumberOfDistinctActions = 0.0;

    long maximumNumberOfAnalysts = 0;
    long minimumNumberOfAnalysts = 0;
    long averageNumberOfAnalysts = 0;

    long maximumNumberOfViewers = 0;
    long minimumNumberOfViewers = 0;
    long averageNumberOfViewers = 0;

    long maximumNumberOfDataStewards = 0;
    long minimumNumberOfDataStewards = 0;
    long averageNumberOfDataStewards = 0;

    double averageNumberOfCaseFilters = 0.0;
    // The maximum and minimum entries stay 0 when no process has a non-empty filters config,
    // because calculateMetricsForFilters then leaves the map untouched.
    Map<String, Long> caseFiltersBucketToCount = new HashMap<>(Map.of(
        MAXIMUM_NUMBER_OF_FILTERS, 0L,
        MINIMUM_NUMBER_OF_FILTERS, 0L,
        NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS, 0L,
        NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS, 0L,
        NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS, 0L,
        NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS, 0L));
    double averageNumberOfEventFilters = 0.0;

    long numberOfAdHocRecommendations = 0;
    long numberOfUsedAdHocRecommendations = 0;
    Map<String, Long> eventFiltersBucketToCount = new HashMap<>(caseFiltersBucketToCount);

    // count() and every criteria built from getCriteriaForMiningProcesses carry no access filter,
    // so these figures cover every stored process.
    long numberOfProcesses = count();
    // The inner join to syncSchedule drops processes that have no schedule row. Those processes
    // are therefore counted among the processes without scheduled updates, which is derived by
    // subtraction.
    long numberOfProcessesWithScheduledUpdates = getDistinctCountByCriteria(
        getCriteriaForAllMiningSyncSchedules()
            .add(Restrictions.eq(SYNC_SCHEDULE_ACTIVATED_KEY, true)),
        "id");
    long numberOfProcessesWithoutScheduledUpdates = numberOfProcesses - numberOfProcessesWithScheduledUpdates;
    // Frequency is compared by its stored byte value. Daily, weekly and monthly each require the
    // schedule to be activated as well.
    long numberOfProcessesWithDailyUpdates = getDistinctCountByCriteria(
        getCriteriaForAllMiningSyncSchedules()
            .add(Restrictions.eq(SYNC_SCHEDULE_ACTIVATED_KEY, true))
            .add(Restrictions.eq(SYNC_SCHEDULE_FREQUENCY_BYTE_KEY, MiningScheduleFrequencyType.DAILY.getValue())),
        "id");
    long numberOfProcessesWithWeeklyUpdates = getDistinctCountByCriteria(
        getCriteriaForAllMiningSyncSchedules()
            .add(Restrictions.eq(SYNC_SCHEDULE_ACTIVATED_KEY, true))
            .add(Restrictions.eq(SYNC_SCHEDULE_FREQUENCY_BYTE_KEY, MiningScheduleFrequencyType.WEEKLY.getValue())),
        "id");
    long numberOfProcessesWithMonthlyUpdates = getDistinctCountByCriteria(
        getCriteriaForAllMiningSyncSchedules()
            .add(Restrictions.eq(SYNC_SCHEDULE_ACTIVATED_KEY, true))
            .add(Restrictions.eq(SYNC_SCHEDULE_FREQUENCY_BYTE_KEY, MiningScheduleFrequencyType.MONTHLY.getValue())),
        "id");
    // A process counts once if any field of any of its providers has the automation-type semantic.
    // The event-user count below works the same way.
    long numberOfProcessesWithAutomationType = getDistinctCountByCriteria(
        getCriteriaForAllMiningProcessFields()
            .add(Restrictions.eq(MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY, MiningDataSemanticType.AUTOMATION_TYPE.getValue())),
        "id");
    long numberOfProcessesWithoutAutomationType = numberOfProcesses - numberOfProcessesWithAutomationType;
    long numberOfProcessesWithEventUser = getDistinctCountByCriteria(
        getCriteriaForAllMiningProcessFields()
            .add(Restrictions.eq(MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY, MiningDataSemanticType.EVENT_USER.getValue())),
        "id");
    long numberOfProcessesWithoutEventUser = numberOfProcesses - numberOfProcessesWithEventUser;
    // Ids with a START field that are not among ids with a COMPLETE field. The only-end count
    // swaps the two subqueries.
    long numberOfProcessesWithOnlyStart = getDistinctCountByCriteria(
        getCriteriaForIdsOfMiningProcessesThatHaveStartTimestamp()
            .add(Subqueries.propertyNotIn(
                "id",
                getCriteriaForIdsOfMiningProcessesThatHaveEndTimestamp())),
        "id");

    Map<DatasetCustomFieldTemplateType, CustomFieldTypeStatistics> customFieldStats = getCustomFieldAggregateStats();
    Map<MiningDataSemanticType, Long> findAndReplaceSemanticStats = getFindAndReplaceSemanticStats();

    long numberOfProcessesWithOnlyEnd = getDistinctCountByCriteria(
        getCriteriaForIdsOfMiningProcessesThatHaveEndTimestamp()
            .add(Subqueries.propertyNotIn(
                "id",
                getCriteriaForIdsOfMiningProcessesThatHaveStartTimestamp())),
        "id");
    // Derived by subtraction. With 10 processes, 2 only-start and 1 only-end, it reports 7, so
    // every process outside the two only-sets is counted here.
    long numberOfProcessesWithBothStartAndEnd = numberOfProcesses - numberOfProcessesWithOnlyStart
        - numberOfProcessesWithOnlyEnd;
    // We have some metrics that only make sense (i.e. won't cause errors) if we have processes, otherwise we
    // keep them zero
    if (numberOfProcesses > 0) {
      // Index 0 is max, 1 is min and 2 is average, matching the multiselect order in
      // getMaxMinAvgForNumericColumn. The average arrives as a Double and is truncated, so 12.8
      // becomes 12.
      Object[] maxMinAvgForNumberOfCaseRows = getMaxMinAvgForNumberOfRowsForCase();
      maximumNumberOfCaseRows = (long) maxMinAvgForNumberOfCaseRows[0];
      minimumNumberOfCaseRows = (long) maxMinAvgForNumberOfCaseRows[1];
      averageNumberOfCaseRows = ((Double) maxMinAvgForNumberOfCaseRows[2]).longValue();


      Object[] maxMinAvgForNumberOfEventRows = getMaxMinAvgForNumberOfRowsForEvent();
      maximumNumberOfEventRows = (long) maxMinAvgForNumberOfEventRows[0];
      minimumNumberOfEventRows = (long) maxMinAvgForNumberOfEventRows[1];
      averageNumberOfEventRows = ((Double) maxMinAvgForNumberOfEventRows[2]).longValue();

      Object[] maxMinAvgForDistinctActions = getMaxMinAvgForNumberOfDistinctActions();
      // Distinct actions are read as int values, and their average stays a double instead of being
      // truncated.
      maximumNumberOfDistinctActions = (int) maxMinAvgForDistinctActions[0];
      minimumNumberOfDistinctActions = (int) maxMinAvgForDistinctActions[1];
      averageNumberOfDistinctActions = ((Double) maxMinAvgForDistinctActions[2]).doubleValue();
    }

    // number of case and event datasets by the same recordTypes
    long numberOfProcessesUsingRecordEvents = getDistinctCountByCriteria(
        getCriteriaForProcessesUsingRecordEvents(),
        "id");
    long numberOfProcessesNotUsingRecordEvents = numberOfProcesses - numberOfProcessesUsingRecordEvents;
    // Define consumers to be passed to the query for attributes that will update the buckets
    Consumer<List<Object[]>> caseQueryResultsConsumer = objects -> {
      for (Object[] row : objects) {
        calculateMetricsForAttributes((long) row[1], caseAttributeBucketToCount);
      }
    };

    Consumer<List<Object[]>> eventQueryResultsConsumer = objects -> {
      for (Object[] row : objects) {
        calculateMetricsForAttributes((long) row[1], eventAttributeBucketToCount);
      }
    };

    queryForProcessAttributes(MiningProcessProvider.MiningProcessProviderType.CASE.getValue(), caseQueryResultsConsumer);
    queryForProcessAttributes(MiningProcessProvider.MiningProcessProviderType.EVENT.getValue(), eventQueryResultsConsumer);

    Map<Long, String> processIdToCaseFilters = queryForProcessFilters(MiningProcessProvider.MiningProcessProviderType.CASE.getValue());
    List<String> allCaseFilterCfgJsons = processIdToCaseFilters.values()
        .stream()
        .filter(filters -> !Strings.isNullOrEmpty(filters))
        .toList();
    // Processes with no provider config row, a null or empty config, or a config without filters
    // land in the zero-filters count.
    averageNumberOfCaseFilters = calculateMetricsForFilters(allCaseFilterCfgJsons, caseFiltersBucketToCount);
    // Processes with no config, or with a config that gives zero filters, fall outside all four
    // buckets. For example, with 10 processes and bucket totals of 6, this gives 4.
    long numberOfProcessesWith0CaseFilters = numberOfProcesses - countProcessesInFilterBuckets(caseFiltersBucketToCount);

    Map<Long, String> processIdToEventFilters = queryForProcessFilters(MiningProcessProvider.MiningProcessProviderType.EVENT.getValue());
    List<String> allEventFilterCfgJsons = processIdToEventFilters.values()
        .stream()
        .filter(filters -> !Strings.isNullOrEmpty(filters))
        .toList();
    averageNumberOfEventFilters = calculateMetricsForFilters(allEventFilterCfgJsons, eventFiltersBucketToCount);
    long numberOfProcessesWith0EventFilters = numberOfProcesses - countProcessesInFilterBuckets(eventFiltersBucketToCount);

    Map<Long, Set<String>> processIdToAdHocEventNames = queryForAdHocEventsByProcessId();
    Map<Long, String> processIdToActivityField = getActivityFieldByMiningProcessId();

    // Must be summed before getUsedAdHocRecommendations runs, because that method removes matched
    // names from these same sets.
    numberOfAdHocRecommendations = processIdToAdHocEventNames.values()
        .stream()
        .mapToInt(Set::size)
        .sum();

    numberOfUsedAdHocRecommendations = getUsedAdHocRecommendations(
        processIdToAdHocEventNames,
        processIdToEventFilters,
        processIdToActivityField
    );

    // The role-based statistics also run only when processes exist. Otherwise the zero defaults
    // declared above are kept.
    if (numberOfProcesses > 0) {
      long[] maxMinAvgNumberOfAnalysts = getMaxMinAvgForNumberOfAnalysts();
      long[] maxMinAvgNumberOfViewers = getMaxMinAvgForNumberOfViewers(numberOfProcesses);
      long[] maxMinAvgNumberOfDataStewards = getMaxMinAvgForNumberOfDataStewards();
      maximumNumberOfAnalysts = maxMinAvgNumberOfAnalysts[0];
      minimumNumberOfAnalysts = maxMinAvgNumberOfAnalysts[1];
      averageNumberOfAnalysts = maxMinAvgNumberOfAnalysts[2];

      maximumNumberOfViewers = maxMinAvgNumberOfViewers[0];
      minimumNumberOfViewers = maxMinAvgNumberOfViewers[1];
      averageNumberOfViewers = maxMinAvgNumberOfViewers[2];

      maximumNumberOfDataStewards = maxMinAvgNumberOfDataStewards[0];
      minimumNumberOfDataStewards = maxMinAvgNumberOfDataStewards[1];
      averageNumberOfDataStewards = maxMinAvgNumberOfDataStewards[2];
    }

    // None of these lookups returns null, because getCustomFieldAggregateStats emits one entry for
    // each of the four types it seeds, even when no rows match.
    CustomFieldTypeStatistics customFieldDateDiffTypeStats = customFieldStats.get(DatasetCustomFieldTemplateType.DATE_DIFF);
    CustomFieldTypeStatistics customFieldRangeTypeStats = customFieldStats.get(DatasetCustomFieldTemplateType.GROUP_BY_RANGE);
    CustomFieldTypeStatistics customFieldAggregationTypeStats = customFieldStats.get(DatasetCustomFieldTemplateType.AGGREGATION);
    CustomFieldTypeStatistics customFieldFindAndReplaceTypeStats = customFieldStats.get(DatasetCustomFieldTemplateType.FIND_AND_REPLACE);

    return MiningProcessStats.getBuilder()
        .setNumberOfProcesses(numberOfProcesses)
        .setNumberOfProcessesWithScheduledUpdates(numberOfProcessesWithScheduledUpdates)
        .setNumberOfProcessesWithoutScheduledUpdates(numberOfProcessesWithoutScheduledUpdates)
        .setNumberOfProcessesWithDailyUpdates(numberOfProcessesWithDailyUpdates)
        .setNumberOfProcessesWithWeeklyUpdates(numberOfProcessesWithWeeklyUpdates)
        .setNumberOfProcessesWithMonthlyUpdates(numberOfProcessesWithMonthlyUpdates)
        .setNumberOfProcessesWithAutomationType(numberOfProcessesWithAutomationType)
        .setNumberOfProcessesWithoutAutomationType(numberOfProcessesWithoutAutomationType)
        .setNumberOfProcessesWithEventUser(numberOfProcessesWithEventUser)
        .setNumberOfProcessesWithoutEventUser(numberOfProcessesWithoutEventUser)
        .setNumberOfProcessesWithBothStartAndEnd(numberOfProcessesWithBothStartAndEnd)
        .setNumberOfProcessesWithOnlyStart(numberOfProcessesWithOnlyStart)
        .setNumberOfProcessesWithOnlyEnd(numberOfProcessesWithOnlyEnd)
        .setMaximumNumberOfCaseRows(maximumNumberOfCaseRows)
        .setMinimumNumberOfCaseRows(minimumNumberOfCaseRows)
        .setAverageNumberOfCaseRows(averageNumberOfCaseRows)
        .setNumberOfProcessesUsingRecordEvents(numberOfProcessesUsingRecordEvents)
        .setNumberOfProcessesNotUsingRecordEvents(numberOfProcessesNotUsingRecordEvents)
        .setNumberOfProcessesWith1to5CaseAttributes(caseAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_ATTRIBUTES))
        .setNumberOfProcessesWith6to10CaseAttributes(caseAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_ATTRIBUTES))
        .setNumberOfProcessesWith11to20CaseAttributes(caseAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_ATTRIBUTES))
        .setNumberOfProcessesWith21to30CaseAttributes(caseAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_21_TO_30_ATTRIBUTES))
        .setNumberOfProcessesWithMoreThan30CaseAttributes(caseAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_ATTRIBUTES))
        .setNumberOfProcessesWith1to5EventAttributes(eventAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_ATTRIBUTES))
        .setNumberOfProcessesWith6to10EventAttributes(eventAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_ATTRIBUTES))
        .setNumberOfProcessesWith11to20EventAttributes(eventAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_ATTRIBUTES))
        .setNumberOfProcessesWith21to30EventAttributes(eventAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_21_TO_30_ATTRIBUTES))
        .setNumberOfProcessesWithMoreThan30EventAttributes(eventAttributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_ATTRIBUTES))
        .setMaximumNumberOfEventRows(maximumNumberOfEventRows)
        .setMinimumNumberOfEventRows(minimumNumberOfEventRows)
        .setAverageNumberOfEventRows(averageNumberOfEventRows)
        .setMaximumNumberOfDistinctActions(maximumNumberOfDistinctActions)
        .setMinimumNumberOfDistinctActions(minimumNumberOfDistinctActions)
        .setAverageNumberOfDistinctActions(averageNumberOfDistinctActions)
        .setMaximumNumberOfAnalysts(maximumNumberOfAnalysts)
        .setMinimumNumberOfAnalysts(minimumNumberOfAnalysts)
        .setAverageNumberOfAnalysts(averageNumberOfAnalysts)
        .setMaximumNumberOfViewers(maximumNumberOfViewers)
        .setMinimumNumberOfViewers(minimumNumberOfViewers)
        .setAverageNumberOfViewers(averageNumberOfViewers)
        .setMaximumNumberOfDataStewards(maximumNumberOfDataStewards)
        .setMinimumNumberOfDataStewards(minimumNumberOfDataStewards)
        .setAverageNumberOfDataStewards(averageNumberOfDataStewards)
        .setGroupsBasedOnDateDifferenceCustomAttributeCount(customFieldDateDiffTypeStats.total())
        .setMinimumGroupsBasedOnDateDifferenceCustomAttribute(customFieldDateDiffTypeStats.min())
        .setAverageGroupsBasedOnDateDifferenceCustomAttribute(customFieldDateDiffTypeStats.average())
        .setMaximumGroupsBasedOnDateDifferenceCustomAttributes(customFieldDateDiffTypeStats.max())
        .setGroupsBasedOnRangeCustomAttributeCount(customFieldRangeTypeStats.total())
        .setMinimumGroupsBasedOnRangeCustomAttribute(customFieldRangeTypeStats.min())
        .setAverageGroupsBasedOnRangeCustomAttribute(customFieldRangeTypeStats.average())
        .setMaximumGroupsBasedOnRangeCustomAttribute(customFieldRangeTypeStats.max())
        .setGroupsBasedOnAggregationCustomAttributeCount(customFieldAggregationTypeStats.total())
        .setMinimumGroupsBasedOnAggregationCustomAttribute(customFieldAggregationTypeStats.min())
        .setAverageGroupsBasedOnAggregationCustomAttribute(customFieldAggregationTypeStats.average())
        .setMaximumGroupsBasedOnAggregationCustomAttribute(customFieldAggregationTypeStats.max())
        .setProcessesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount(
            customFieldDateDiffTypeStats.processes())
        .setProcessesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount(customFieldRangeTypeStats.processes())
        .setProcessesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount(
            customFieldAggregationTypeStats.processes())
        .setAverageNumberOfCaseFilters(averageNumberOfCaseFilters)
        .setMaximumNumberOfCaseFilters(caseFiltersBucketToCount.get(MAXIMUM_NUMBER_OF_FILTERS))
        .setMinimumNumberOfCaseFilters(caseFiltersBucketToCount.get(MINIMUM_NUMBER_OF_FILTERS))
        .setNumberOfProcessesWith0CaseFilters(numberOfProcessesWith0CaseFilters)
        .setNumberOfProcessesWith1to5CaseFilters(caseFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS))
        .setNumberOfProcessesWith6to10CaseFilters(caseFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS))
        .setNumberOfProcessesWith11to20CaseFilters(caseFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS))
        .setNumberOfProcessesWithGreaterThan20CaseFilters(caseFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS))
        .setAverageNumberOfEventFilters(averageNumberOfEventFilters)
        .setMaximumNumberOfEventFilters(eventFiltersBucketToCount.get(MAXIMUM_NUMBER_OF_FILTERS))
        .setMinimumNumberOfEventFilters(eventFiltersBucketToCount.get(MINIMUM_NUMBER_OF_FILTERS))
        .setNumberOfProcessesWith0EventFilters(numberOfProcessesWith0EventFilters)
        .setNumberOfProcessesWith1to5EventFilters(eventFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS))
        .setNumberOfProcessesWith6to10EventFilters(eventFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS))
        .setNumberOfProcessesWith11to20EventFilters(eventFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS))
        .setNumberOfProcessesWithGreaterThan20EventFilters(eventFiltersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS))
        .setFindAndReplaceCustomAttributeCount(customFieldFindAndReplaceTypeStats.total())
        .setMinimumFindAndReplaceCustomAttributeCount(customFieldFindAndReplaceTypeStats.min())
        .setAverageFindAndReplaceCustomAttributeCount(customFieldFindAndReplaceTypeStats.average())
        .setMaximumFindAndReplaceCustomAttributeCount(customFieldFindAndReplaceTypeStats.max())
        .setProcessesWithAtLeastOneFindAndReplaceCustomAttributeCount(customFieldFindAndReplaceTypeStats.processes())
        .setFindAndReplaceCustomAttributeActivityCount(findAndReplaceSemanticStats.get(MiningDataSemanticType.ACTION))
        .setFindAndReplaceCustomAttributeCategoricalCount(findAndReplaceSemanticStats.get(MiningDataSemanticType.CATEGORIAL_ATTRIBUTE))
        .setFindAndReplaceCustomAttributeDescriptiveCount(findAndReplaceSemanticStats.get(MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE))
        .setUsedAdHocEventFilterRecommendationsCount(numberOfUsedAdHocRecommendations)
        .setTotalAdHocEventFilterRecommendationsCount(numberOfAdHocRecommendations)
        .build();
  }

  @Override
  public List<Long> filterIdsWithCaseDataStewardAccess(List<Long> miningProcessIds) {
    // An empty input returns an empty list without a query. Otherwise, only the ids on which the
    // current user or one of their groups holds a data-steward role on the case record type are
    // kept.
    if (miningProcessIds.isEmpty()) {
      return Collections.emptyList();
    }
    Criteria c = newFilterCriteriaWithUserCaseRecordTypeDataSteward();
    c.add(Restrictions.in("id", miningProcessIds));

    return bulkMiningProcessQueryProjection.getMiningProcessIds(c);
  }

  @Override
  public boolean isMiningProcessActivityFieldACustomAttribute(String miningProcessUuid) {
    Session s = getSession();

    // The inner joins through datasetField and datasetCustomFieldInfo keep only ACTION fields
    // backed by custom field info. The root property uuid selects the process, and rowCount yields
    // a non-null Long.
    DetachedCriteria criteria = getCriteriaForAllMiningProcessFields()
        .createAlias(MINING_PROCESS_FIELDS_ALIAS + DOT + "datasetField", MINING_DATASET_FIELD_ALIAS)
        .createAlias(MINING_DATASET_FIELD_ALIAS + DOT + "datasetCustomFieldInfo", MINING_DATASET_CUSTOM_FIELD_INFO_ALIAS)
        .add(Restrictions.eq("uuid", miningProcessUuid))
        .add(Restrictions.eq(MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY, MiningDataSemanticType.ACTION.getValue()))
        .add(Restrictions.isNotNull(MINING_DATASET_CUSTOM_FIELD_INFO_ALIAS + DOT + "id"))
        .setProjection(Projections.rowCount());

    Long rowCount = (Long) criteria.getExecutableCriteria(s).uniqueResult();

    return rowCount > 0;
  }

  /**
   * Applies only the data-steward condition on the case record type. The process role map plays no
   * part here.
   */
  private Criteria newFilterCriteriaWithUserCaseRecordTypeDataSteward() {
    Session s = getSession();
    Criteria filterCriteria = s.createCriteria(this.getEntityName());

    SecurityContext secCtx = getSecurityContext();
    Criterion inCaseRecordTypeRoleAsDataStewardAndUserOrGroup = newFilterCriterionForDataStewardRoleOnCaseRecordType(filterCriteria, secCtx);
    filterCriteria.add(inCaseRecordTypeRoleAsDataStewardAndUserOrGroup);

    return filterCriteria;
  }

  /**
   * Buckets run 1 to 5, 6 to 10, 11 to 20, 21 to 30 and above 30. A count of 7 increments the
   * 6-to-10 bucket, and 0 or less changes nothing.
   */
  private void calculateMetricsForAttributes(
      long attributesCount,
      Map<String, Long> attributeBucketToCount) {

    if (attributesCount >= 1 && attributesCount <= 5) {
      attributeBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_1_TO_5_ATTRIBUTES,
          attributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_ATTRIBUTES) + 1);
    } else if (attributesCount >= 6 && attributesCount <= 10) {
      attributeBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_6_TO_10_ATTRIBUTES,
          attributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_ATTRIBUTES) + 1);
    } else if (attributesCount >= 11 && attributesCount <= 20) {
      attributeBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_11_TO_20_ATTRIBUTES,
          attributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_ATTRIBUTES) + 1);
    } else if (attributesCount >= 21 && attributesCount <= 30) {
      attributeBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_21_TO_30_ATTRIBUTES,
          attributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_21_TO_30_ATTRIBUTES) + 1);
    } else if (attributesCount > 30) {
      attributeBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_ATTRIBUTES,
          attributeBucketToCount.get(NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_ATTRIBUTES) + 1);
    }

  }

  /**
   * The outer query keeps processes whose CASE provider's record type has a record events config.
   * The correlated subquery then requires the same process to have an EVENT provider whose dataset
   * root record type uuid equals the config's eventRecordTypeUuid, which is referenced through the
   * outer rec alias.
   */
  private DetachedCriteria getCriteriaForProcessesUsingRecordEvents() {
    DetachedCriteria miningProcessTableCriteria = getCriteriaForMiningProcesses();
    return miningProcessTableCriteria
        .createAlias("miningProcessProviders", MINING_PROCESS_PROVIDERS_ALIAS)
        .createAlias(MINING_PROCESS_PROVIDERS_ALIAS + DOT + "dataset", DATASET_ALIAS)
        .createAlias(DATASET_ALIAS + DOT + "recordTypeDefinition", RECORD_TYPE_DEFINITION_ALIAS)
        .createAlias(RECORD_TYPE_DEFINITION_ALIAS + DOT + "recordEventsConfig",
            RECORD_EVENTS_CFG_DEFINITION_ALIAS)
        .add(Restrictions.eq(
            MINING_PROCESS_PROVIDERS_ALIAS + DOT + "providerTypeByte",
            MiningProcessProvider.MiningProcessProviderType.CASE.getValue()))
        .add(Subqueries.propertyIn(
            "id",
            getCriteriaForMiningProcesses()
                .createAlias("miningProcessProviders", MINING_PROCESS_PROVIDERS_ALIAS + SUBQUERY_ALIAS_SUFFIX)
                .createAlias(
                    MINING_PROCESS_PROVIDERS_ALIAS + SUBQUERY_ALIAS_SUFFIX
                        + DOT + "dataset",
                    DATASET_ALIAS + SUBQUERY_ALIAS_SUFFIX)
                .add(Restrictions.eq(
                    MINING_PROCESS_PROVIDERS_ALIAS + SUBQUERY_ALIAS_SUFFIX
                        + DOT + "providerTypeByte",
                    MiningProcessProvider.MiningProcessProviderType.EVENT.getValue()))
                .add(Restrictions.eqProperty(
                    DATASET_ALIAS + SUBQUERY_ALIAS_SUFFIX + DOT + "rootRecordTypeUuid",
                    RECORD_EVENTS_CFG_DEFINITION_ALIAS + DOT + "eventRecordTypeUuid"))
                .setProjection(Projections.id())));

  }

  /**
   * Groups field rows by process id, counting only providers of the given type. The consumer then
   * decides which bucket each count goes to.
   */
  private void queryForProcessAttributes(
      byte miningProcessProviderType,
      Consumer<List<Object[]>> queryResultsConsumer) {

    DetachedCriteria dCriteria = getCriteriaForAllMiningProcessFields();
    dCriteria.add(Restrictions.eq(
        MINING_PROCESS_PROVIDERS_ALIAS + DOT + "providerTypeByte",
        miningProcessProviderType));

    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.groupProperty("id"));
    projectionList.add(Projections.rowCount());
    dCriteria.setProjection(projectionList);

    List<Object[]> queryResults = dCriteria.getExecutableCriteria(getSession()).list();
    queryResultsConsumer.accept(queryResults);
  }

  private Object[] getMaxMinAvgForNumberOfRowsForCase() {
    return getMaxMinAvgForNumericColumn("numberOfCases");
  }

  private Object[] getMaxMinAvgForNumberOfRowsForEvent() {
    return getMaxMinAvgForNumericColumn("numberOfEvents");
  }

  private Object[] getMaxMinAvgForNumberOfDistinctActions() {
    return getMaxMinAvgForNumericColumn("numberOfDistinctActions");
  }

  /**
   * Null column values count as 0 through coalesce, so they lower the minimum and the average. For
   * example, values 4, null and 8 give max 8, min 0 and average 4.0. The single row is returned as
   * max, min, avg in that order.
   */
  private Object[] getMaxMinAvgForNumericColumn(String entityFieldName) {
    CriteriaBuilder criteriaBuilder = getEntityManager().getCriteriaBuilder();
    CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
    Root<MiningProcess> root = criteriaQuery.from(MiningProcess.class);

    Expression max = criteriaBuilder.max(criteriaBuilder.coalesce(root.get(entityFieldName), 0L));
    Expression min = criteriaBuilder.min(criteriaBuilder.coalesce(root.get(entityFieldName), 0L));
    Expression avg = criteriaBuilder.avg(criteriaBuilder.coalesce(root.get(entityFieldName), 0L));

    CriteriaQuery<Object[]> queryUpdatedWithSelect = criteriaQuery.multiselect(max, min, avg);
    return getSession().createQuery(queryUpdatedWithSelect).uniqueResult();
  }

  /**
   * Projects process ids so the result can serve as a subquery inside propertyNotIn. The
   * end-timestamp version differs only in the semantic value.
   */
  private DetachedCriteria getCriteriaForIdsOfMiningProcessesThatHaveStartTimestamp() {
    return getCriteriaForAllMiningProcessFields()
        .add(Restrictions.eq(MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY, MiningDataSemanticType.START.getValue()))
        .setProjection(Projections.id());
  }

  private DetachedCriteria getCriteriaForIdsOfMiningProcessesThatHaveEndTimestamp() {
    return getCriteriaForAllMiningProcessFields()
        .add(Restrictions.eq(MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY, MiningDataSemanticType.COMPLETE.getValue()))
        .setProjection(Projections.id());
  }

  /**
   * Every criteria helper starts here with the root aliased mp. Each call returns a new criteria,
   * so aliases added by one query never leak into another.
   */
  private DetachedCriteria getCriteriaForMiningProcesses() {
    return DetachedCriteria.forEntityName(getEntityName(), MINING_PROCESS_ALIAS);
  }

  private DetachedCriteria getCriteriaForAllMiningSyncSchedules() {
    DetachedCriteria miningProcessTableCriteria = getCriteriaForMiningProcesses();
    return miningProcessTableCriteria.createAlias("syncSchedule", SYNC_SCHEDULE_ALIAS);
  }

  /**
   * These are inner joins, so any query built on them drops processes that have no providers or no
   * fields.
   */
  private DetachedCriteria getCriteriaForAllMiningProcessFields() {
    DetachedCriteria miningProcessTableCriteria = getCriteriaForMiningProcesses();
    return miningProcessTableCriteria
        .createAlias("miningProcessProviders", MINING_PROCESS_PROVIDERS_ALIAS)
        .createAlias(MINING_PROCESS_PROVIDERS_ALIAS + DOT + "miningProcessFields",
            MINING_PROCESS_FIELDS_ALIAS);
  }

  /**
   * Inner joins as well, so a provider without a filters config row gives no row at all. Such
   * processes later count as having zero filters.
   */
  private DetachedCriteria getCriteriaForAllMiningProcessFilters() {
    DetachedCriteria miningProcessTableCriteria = getCriteriaForMiningProcesses();
    return miningProcessTableCriteria
        .createAlias("miningProcessProviders", MINING_PROCESS_PROVIDERS_ALIAS)
        .createAlias(
            MINING_PROCESS_PROVIDERS_ALIAS + DOT + "miningProcessProviderFiltersCfg",
            MINING_PROCESS_FILTERS_CFG_ALIAS);
  }

  private DetachedCriteria getCriteriaForAllMiningProcessAdHocEvents() {
    DetachedCriteria miningProcessTableCriteria = getCriteriaForMiningProcesses();
    return miningProcessTableCriteria
        .createAlias("miningProcessAdhocEvents", MINING_PROCESS_AD_HOC_EVENT_ALIAS);
  }

  /**
   * The max, min and average from the role-map statistics are truncated to long, so an average of
   * 2.7 analysts reports 2.
   */
  private long[] getMaxMinAvgForNumberOfAnalysts() {
    Stats statsForNumberOfAnalysts = getStatsOnRoleMapEntries(Restrictions.eq(
        "roleMapEntry.role", Roles.MINING_PROCESS_ANALYST));

    return new long[] {(long) statsForNumberOfAnalysts.getMax(),
        (long) statsForNumberOfAnalysts.getMin(),
        (long) statsForNumberOfAnalysts.getAverage()};
  }

  private long[] getMaxMinAvgForNumberOfViewers(long numberOfProcesses) {
    Stats statsForNumberOfViewers = getStatsOnRoleMapEntries(Restrictions.eq(
        "roleMapEntry.role", Roles.MINING_PROCESS_VIEWER));

    // All miningProcesses have viewer role, if a process isn't in the roleMapEntries as a viewer, then it will not be
    // included in the stats
    long min;
    long average;
    if (statsForNumberOfViewers.getCount() == numberOfProcesses) {
      min = (long) statsForNumberOfViewers.getMin();
      average = (long) statsForNumberOfViewers.getAverage();
    } else {
      // In the case a process doesn't exist in roleMapEntries as a viewer, then it essentially has 0 viewers, so the
      // min will be 0; we now need to re-calculate the average to include these 0's, so we calculate based on sum,
      // which isn't skewed with 0's
      min = 0;
      // For example, with 4 processes where viewer entries exist for only 3 and sum to 9, min is 0
      // and the average is 9 / 4, which integer division makes 2.
      average = (long) statsForNumberOfViewers.getSum() / numberOfProcesses;
    }

    return new long[] {(long) statsForNumberOfViewers.getMax(), min, average};
  }

  /**
   * Each row holds a process id, a template type byte and that process's count of fields of that
   * type. For example, if process 1 has 2 DATE_DIFF fields and process 2 has 5, DATE_DIFF gets
   * processes 2, total 7, min 2, max 5 and average 3.5.
   */
  private Map<DatasetCustomFieldTemplateType, CustomFieldTypeStatistics> getCustomFieldAggregateStats() {
    DetachedCriteria detachedCriteria = getCriteriaForAllMiningProcessFields()
        .createAlias(MINING_PROCESS_FIELDS_ALIAS + DOT + "datasetField", MINING_DATASET_FIELD_ALIAS)
        .createAlias(MINING_DATASET_FIELD_ALIAS + DOT + "datasetCustomFieldInfo", MINING_DATASET_CUSTOM_FIELD_INFO_ALIAS)
        .setProjection(Projections.projectionList()
            .add(Projections.groupProperty("id"))
            .add(Projections.groupProperty(MINING_DATASET_CUSTOM_FIELD_TEMPLATE_KEY))
            .add(Projections.rowCount()));

    List<Object[]> resultsList = detachedCriteria.getExecutableCriteria(getSession()).list();

    Map<DatasetCustomFieldTemplateType, Long> typeToSumOfCountsMap = new HashMap<>() {
      {
        put(DatasetCustomFieldTemplateType.DATE_DIFF, 0L);
        put(DatasetCustomFieldTemplateType.GROUP_BY_RANGE, 0L);
        put(DatasetCustomFieldTemplateType.AGGREGATION, 0L);
        put(DatasetCustomFieldTemplateType.FIND_AND_REPLACE, 0L);
      }
    };
    Map<DatasetCustomFieldTemplateType, Long> typeToTotalNumberMap = new HashMap<>(typeToSumOfCountsMap);
    Map<DatasetCustomFieldTemplateType, Long> typeToMinimumFoundMap = new HashMap<>() {
      {
        put(DatasetCustomFieldTemplateType.DATE_DIFF, Long.MAX_VALUE);
        put(DatasetCustomFieldTemplateType.GROUP_BY_RANGE, Long.MAX_VALUE);
        put(DatasetCustomFieldTemplateType.AGGREGATION, Long.MAX_VALUE);
        put(DatasetCustomFieldTemplateType.FIND_AND_REPLACE, Long.MAX_VALUE);
      }
    };
    Map<DatasetCustomFieldTemplateType, Long> typeToMaximumFoundMap = new HashMap<>(typeToSumOfCountsMap);

    resultsList.forEach(row -> {
      // The stored byte is used as an index into values(), so it is treated as the enum ordinal.
      // Rows whose type is not one of the four seeded types are skipped.
      DatasetCustomFieldTemplateType type = DatasetCustomFieldTemplateType.values()[((Number) row[1]).intValue()];
      long count = (long) row[2];
      if (!typeToTotalNumberMap.containsKey(type)) {
        return;
      }
      typeToTotalNumberMap.put(type, typeToTotalNumberMap.get(type) + 1);
      typeToSumOfCountsMap.put(type, typeToSumOfCountsMap.get(type) + count);
      typeToMinimumFoundMap.put(type, Math.min(typeToMinimumFoundMap.get(type), count));
      typeToMaximumFoundMap.put(type, Math.max(typeToMaximumFoundMap.get(type), count));
    });

    // A type with no rows keeps the Long.MAX_VALUE minimum sentinel, which is reported as 0, and
    // gets an average of 0.0 instead of dividing by zero.
    return Arrays.stream(DatasetCustomFieldTemplateType.values())
        .filter(typeToSumOfCountsMap::containsKey)
        .map(
            type ->
                new CustomFieldTypeStatistics(
                    type,
                    typeToTotalNumberMap.get(type),
                    typeToSumOfCountsMap.get(type),
                    typeToMinimumFoundMap.get(type) == Long.MAX_VALUE ? 0
                        : typeToMinimumFoundMap.get(type),
                    typeToTotalNumberMap.get(type) == 0 ? 0.0
                        : (double) typeToSumOfCountsMap.get(type) / typeToTotalNumberMap.get(type),
                    typeToMaximumFoundMap.get(type)))
        .collect(Collectors.toMap(CustomFieldTypeStatistics::type, Function.identity()));
  }

  /**
   * Matches FIND_AND_REPLACE by its ordinal cast to byte, the same encoding read at the values()
   * lookup above. The rows are then grouped by the semantic byte of the process field.
   */
  private Map<MiningDataSemanticType, Long> getFindAndReplaceSemanticStats() {
    DetachedCriteria detachedCriteria = getCriteriaForAllMiningProcessFields()
        .createAlias(MINING_PROCESS_FIELDS_ALIAS + DOT + "datasetField", MINING_DATASET_FIELD_ALIAS)
        .createAlias(MINING_DATASET_FIELD_ALIAS + DOT + "datasetCustomFieldInfo", MINING_DATASET_CUSTOM_FIELD_INFO_ALIAS)
        .add(Restrictions.eq(
            MINING_DATASET_CUSTOM_FIELD_TEMPLATE_KEY,
            (byte) DatasetCustomFieldTemplateType.FIND_AND_REPLACE.ordinal()))
        .setProjection(Projections.projectionList()
            .add(Projections.groupProperty(MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY))
            .add(Projections.rowCount()));

    List<Object[]> resultsList = detachedCriteria.getExecutableCriteria(getSession()).list();
    Map<MiningDataSemanticType, Long> semanticToCountMap = new HashMap<>() {
      {
        put(MiningDataSemanticType.ACTION, 0L);
        put(MiningDataSemanticType.CATEGORIAL_ATTRIBUTE, 0L);
        put(MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE, 0L);
      }
    };

    resultsList.forEach(row -> {
      // Semantics other than the three seeded ones are ignored, so the map always holds exactly
      // those three keys for the builder.
      MiningDataSemanticType type = MiningDataSemanticType.valueOf((byte) row[0]);
      long count = (long) row[1];
      if (!semanticToCountMap.containsKey(type)) {
        return;
      }
      semanticToCountMap.put(type, semanticToCountMap.get(type) + count);
    });

    return semanticToCountMap;
  }

  /**
   * For each process, counts distinct users and distinct groups on the case record type's
   * data-steward role map entries. The users and groups joins are left joins, so an entry with
   * only groups still yields a row. The inner join to the role map entries leaves out processes
   * with no steward entry.
   */
  private long[] getMaxMinAvgForNumberOfDataStewards() {
    Criteria criteria = getSession().createCriteria(this.getEntityName())
        .createAlias("miningProcessProviders", MINING_PROCESS_PROVIDERS_ALIAS)
        .createAlias(MINING_PROCESS_PROVIDERS_ALIAS + DOT + "dataset", DATASET_ALIAS)
        .createAlias(DATASET_ALIAS + DOT + "recordTypeDefinition", RECORD_TYPE_DEFINITION_ALIAS)
        .createAlias(RECORD_TYPE_DEFINITION_ALIAS + DOT + "roleMapEntries", ROLE_MAP_ENTRIES_ALIAS)
        .createAlias(ROLE_MAP_ENTRIES_ALIAS + DOT + "users", "users", CriteriaSpecification.LEFT_JOIN)
        .createAlias(ROLE_MAP_ENTRIES_ALIAS + DOT + "groups", "groups", CriteriaSpecification.LEFT_JOIN)
        .setProjection(Projections.projectionList()
            .add(Projections.groupProperty("id"))
            .add(Projections.countDistinct("users" + DOT + "id"))
            .add(Projections.countDistinct("groups" + DOT + "id")))
        .add(Restrictions.eq(
            MINING_PROCESS_PROVIDERS_ALIAS + DOT + "providerTypeByte",
            MiningProcessProvider.MiningProcessProviderType.CASE.getValue()))
        .add(Restrictions.in(
            ROLE_MAP_ENTRIES_ALIAS + DOT + "role",
            (new Object[] {Roles.RECORD_TYPE_PROD_DATA_STEWARD, Roles.RECORD_TYPE_DATA_STEWARD})));

    // The result transformer turns each grouped row into a single Double. StatsBuilder then folds
    // these values into max, min and average, which are truncated to long.
    List<Double> counts = criteria
        .setResultTransformer(AggregatedValuesTransformer.TWO_COLUMN_SUM)
        .list();

    Stats statsForNumberOfDataStewards = new StatsBuilder()
        .add(counts)
        .stats();
    return new long[] {(long) statsForNumberOfDataStewards.getMax(),
        (long) statsForNumberOfDataStewards.getMin(),
        (long) statsForNumberOfDataStewards.getAverage()};
  }

  /**
   * Combines access through the process role map with, when the flag is set, data-steward access
   * on the case record type, joined by OR. The steward criterion must be built on this same
   * criteria because it adds its join aliases to it.
   */
  private Criteria newFilterCriteriaWithCaseRecordTypeDataStewardAccessOrProcessRoleMapAccess(
      Role miningProcessRequiredRole,
      ImmutableSet<Role> ascendingMiningProcessRoles,
      boolean includeCaseRecordTypeDataStewards) {
    Criteria filterCriteria = newCriteriaWithJoinedRoleMapUsersAndGroups();
    SecurityContext secCtx = getSecurityContext();
    Criterion inMiningProcessRoleAndUserOrGroup = newFilterCriterion(secCtx, miningProcessRequiredRole,
        ascendingMiningProcessRoles);

    if (includeCaseRecordTypeDataStewards) {
      // Access is granted either as a data steward of the case record type or through the process role map
      Criterion inCaseRecordTypeRoleAsDataStewardAndUserOrGroup = newFilterCriterionForDataStewardRoleOnCaseRecordType(filterCriteria, secCtx);
      Junction inDataStewardOrMiningProcessRoleAndUserOrGroup = Restrictions.disjunction()
          .add(inCaseRecordTypeRoleAsDataStewardAndUserOrGroup)
          .add(inMiningProcessRoleAndUserOrGroup);
      filterCriteria.add(inDataStewardOrMiningProcessRoleAndUserOrGroup);
    } else {
      filterCriteria.add(inMiningProcessRoleAndUserOrGroup);
    }

    return filterCriteria;
  }

  private Criterion newFilterCriterionForDataStewardRoleOnCaseRecordType(
      Criteria filterCriteria,
      SecurityContext secCtx) {
    // These are left outer joins, and the CASE provider type sits in the join condition. A process
    // without a case provider therefore keeps its row and can still pass through the role-map
    // branch of the OR. The fixed aliases mean this can run only once per criteria.
    filterCriteria
        .createAlias("miningProcessProviders", "miningProcessProvider", JoinType.LEFT_OUTER_JOIN, Restrictions.eq(
            "miningProcessProvider.providerTypeByte",
            MiningProcessProvider.MiningProcessProviderType.CASE.getValue()))
        .createAlias("miningProcessProvider.dataset", "ds", JoinType.LEFT_OUTER_JOIN)
        .createAlias("ds.recordTypeDefinition", RECORD_TYPE_DEFINITION_ALIAS, JoinType.LEFT_OUTER_JOIN)
        .createAlias(RECORD_TYPE_DEFINITION_ALIAS + DOT + "roleMapEntries", "rtdRoleMapEntry", JoinType.LEFT_OUTER_JOIN)
        .createAlias("rtdRoleMapEntry.users", "rtdUsers", JoinType.LEFT_OUTER_JOIN)
        .createAlias("rtdRoleMapEntry.groups", "rtdGroups", JoinType.LEFT_OUTER_JOIN);

    Set<Long> allowedRoleIds = RecordTypeDefinition.ALL_DATA_STEWARD_ROLES.stream()
        .map(Role::getId)
        .collect(Collectors.toSet());

    // A row matches when the record-type role map entry names the current user by username or one
    // of the user's member groups by uuid. Its role must also be one of the data-steward role ids.
    Junction inUserOrGroup = Restrictions.disjunction()
        .add(Restrictions.eq("rtdUsers.username", secCtx.getUserRef().getUsername()))
        .add(HibernateUtils.createInConstraint("rtdGroups.uuid", secCtx.getMemberGroupUuids()));
    Junction inRecordTypeRoleAndUserOrGroup = Restrictions.conjunction()
        .add(HibernateUtils.createInConstraint("rtdRoleMapEntry.role.id", allowedRoleIds))
        .add(inUserOrGroup);

    return inRecordTypeRoleAndUserOrGroup;
  }

  /**
   * uniqueResult returns null when no row matches and throws when more than one row matches.
   */
  private MiningProcess getByProperty(String property, Object propertyValue) {
    Criteria criteria = getSession().createCriteria(getEntityName());
    criteria.add(Restrictions.eq(property, propertyValue));
    return (MiningProcess) criteria.uniqueResult();
  }

  private static void initializeMiningProcessProvidersAndMiningProcessFields(MiningProcess miningProcess) {
    Hibernate.initialize(miningProcess.getMiningProcessProviders());
    miningProcess.getMiningProcessProviders().forEach(miningProcessProvider ->
        Hibernate.initialize(miningProcessProvider.getMiningProcessFields()));
  }

  /**
   * Returns at most one entry per process id. If a process has several providers of the given
   * type, the row read last overwrites the others. The value is the raw JSON and may be null or
   * empty.
   */
  private Map<Long, String> queryForProcessFilters(byte miningProcessProviderType) {
    DetachedCriteria dCriteria = getCriteriaForAllMiningProcessFilters();
    dCriteria.add(Restrictions.eq(
        MINING_PROCESS_PROVIDERS_ALIAS + DOT + "providerTypeByte",
        miningProcessProviderType));

    ProjectionList projections = Projections.projectionList();
    projections.add(Projections.property(MINING_PROCESS_ALIAS + DOT + "id"), "id");
    projections.add(
        Projections.property(MINING_PROCESS_FILTERS_CFG_ALIAS + DOT + "filtersConfigJson"),
        "filters");
    dCriteria.setProjection(projections);

    final List<Object[]> queryResults = dCriteria.getExecutableCriteria(getSession()).list();

    Map<Long, String> idToFiltersCfg = new HashMap<>();
    for (Object[] row : queryResults) {
      idToFiltersCfg.put((Long) row[0], (String) row[1]);
    }
    return idToFiltersCfg;
  }

  private double calculateMetricsForFilters(List<String> filterCfgJsons, Map<String, Long> filtersBucketToCount) {
    double averageNumberOfFilters = 0;
    // Skipped for an empty list, because Collections.max and getAsDouble would throw on no values.
    // For example, counts [0, 3, 12] give max 12, min 0, average 5.0, and one process each in the
    // 1-to-5 and 11-to-20 buckets.
    if (!filterCfgJsons.isEmpty()) {
      List<Integer> filterCounts = getFilterCountsFromCfgJson(filterCfgJsons);
      filtersBucketToCount.put(MAXIMUM_NUMBER_OF_FILTERS, Collections.max(filterCounts).longValue());
      filtersBucketToCount.put(MINIMUM_NUMBER_OF_FILTERS, Collections.min(filterCounts).longValue());
      // A config without filters gives a count of 0, which is counted with the zero-filters
      // processes, not in these buckets, and still pulls the average and min down.
      averageNumberOfFilters = filterCounts.stream().mapToDouble(i -> i).average().getAsDouble();

      filterCounts.forEach(count -> addToBucketForFilters(count, filtersBucketToCount));
    }
    return averageNumberOfFilters;

  }

  /**
   * Adds only the four range buckets. The maximum and minimum entries are filter counts, not
   * process counts.
   */
  private long countProcessesInFilterBuckets(Map<String, Long> filtersBucketToCount) {
    return filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS)
        + filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS)
        + filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS)
        + filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS);
  }

  /**
   * Each JSON has to parse into a map; the length of its "dataFilters" entry is taken as that
   * process's filter count, 0 when the entry is missing.
   */
  private List<Integer> getFilterCountsFromCfgJson(List<String> filtersCfgJson) {
    return filtersCfgJson
        .stream()
        .map(Type.MAP::fromJson)
        .map(dictionary -> dictionary.get("dataFilters"))
        .map(filters -> filters == null ? 0 : filters.getLength())
        .toList();
  }

  /**
   * The range edges are 5, 10 and 20. A count of 20 goes to the 11-to-20 bucket, 21 to the
   * above-20 bucket, and 0 to none.
   */
  private void addToBucketForFilters(long filtersCount, Map<String, Long> filtersBucketToCount) {
    if (filtersCount >= 1 && filtersCount <= 5) {
      filtersBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS,
          filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_1_TO_5_FILTERS) + 1);
    } else if (filtersCount >= 6 && filtersCount <= 10) {
      filtersBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS,
          filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_6_TO_10_FILTERS) + 1);
    } else if (filtersCount >= 11 && filtersCount <= 20) {
      filtersBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS,
          filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_11_TO_20_FILTERS) + 1);
    } else if (filtersCount > 20) {
      filtersBucketToCount.put(
          NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS,
          filtersBucketToCount.get(NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_FILTERS) + 1);
    }
  }

  /**
   * Builds one name set per process, so a repeated event name is counted once. Processes with no
   * ad hoc events drop out through the inner join.
   */
  private Map<Long, Set<String>> queryForAdHocEventsByProcessId() {
    DetachedCriteria dCriteria = getCriteriaForAllMiningProcessAdHocEvents();

    ProjectionList projections = Projections.projectionList()
        .add(Projections.property("id"))
        .add(Projections.property(MINING_PROCESS_AD_HOC_EVENT_ALIAS + DOT + "eventName"));
    dCriteria.setProjection(projections);

    final List<Object[]> processIdAndEvents = dCriteria.getExecutableCriteria(getSession()).list();

    Map<Long, Set<String>> idToEvents = new HashMap<>();
    for (Object[] idAndEvent : processIdAndEvents) {
      Long id = (Long) idAndEvent[0];
      String eventName = (String) idAndEvent[1];
      Set<String> eventNames = idToEvents.getOrDefault(id, new HashSet<>());
      eventNames.add(eventName);
      idToEvents.put(id, eventNames);
    }
    return idToEvents;
  }

  /**
   * Builds the key that filters use to identify the activity field: relPathFromRoot, a slash, then
   * the field uuid, or just the uuid when the path is empty. For example, path a/b and uuid u1
   * give a/b/u1. When a process has several ACTION fields, the last row wins.
   */
  private Map<Long, String> getActivityFieldByMiningProcessId() {
    DetachedCriteria detachedCriteria = getCriteriaForAllMiningProcessFields()
        .createAlias(MINING_PROCESS_FIELDS_ALIAS + DOT + "datasetField", MINING_DATASET_FIELD_ALIAS)
        .add(Restrictions.eq(
            MINING_PROCESS_FIELDS_SEMANTIC_BYTE_KEY,
            MiningDataSemanticType.ACTION.getValue()))
        .setProjection(Projections.projectionList()
            .add(Projections.property("id"))
            .add(Projections.property(MINING_DATASET_FIELD_ALIAS + DOT + "relPathFromRoot"))
            .add(Projections.property(MINING_DATASET_FIELD_ALIAS + DOT + "recordFieldUuid")));

    List<Object[]> resultsList = detachedCriteria.getExecutableCriteria(getSession()).list();
    Map<Long, String> processIdToActivityQueryInfo = new HashMap<>();

    resultsList.forEach(row -> {
      long processId = (long) row[0];
      String relativePath = (String) row[1];
      String fieldUuid = (String) row[2];
      if (Strings.isNullOrEmpty(relativePath)) {
        processIdToActivityQueryInfo.put(processId, fieldUuid);
      } else {
        processIdToActivityQueryInfo.put(processId, relativePath + "/" + fieldUuid);
      }
    });

    return processIdToActivityQueryInfo;
  }

  /**
   * Counts ad hoc event names that an event filter excludes from the activity field, looking only
   * at configs whose applyAllFilters flag is true. Matched names are removed from the caller's
   * sets, so a name excluded twice counts once. For example, names {A, B, C} with NOT_EQUALS A and
   * NOT_IN [A, B, X] give 1 and then 1, for a total of 2.
   */
  private Long getUsedAdHocRecommendations(
      Map<Long, Set<String>> processIdToAdHocEventNames,
      Map<Long, String> processIdToEventFilters,
      Map<Long, String> processIdToActivityField) {
    Long numberOfUsedAdHocEvents = 0L;
    for (Map.Entry<Long, String> idAndFilters : processIdToEventFilters.entrySet()) {
      Long processId = idAndFilters.getKey();
      Set<String> adHocEventNames = processIdToAdHocEventNames.get(processId);

      if (adHocEventNames != null && !adHocEventNames.isEmpty()) {
        String filtersCfgJson = idAndFilters.getValue();
        // Unlike the filter averages, this loop also sees null or empty JSON entries. The
        // deserializer's null result is handled just below.
        MiningProcessProviderFilters filterConfig = miningProcessFiltersDeserializer.getFiltersFromJson(filtersCfgJson);

        if (filterConfig != null && filterConfig.applyAllFilters()) {
          List<MiningProcessProviderFilter> filters = filterConfig.miningProcessProviderFilters();
          String activityFieldQueryInfo = processIdToActivityField.get(processId);

          for (MiningProcessProviderFilter filter : filters) {
            // Compares against the key built by getActivityFieldByMiningProcessId. Filters on any
            // other field are ignored.
            if (activityFieldQueryInfo.equals(filter.fieldQueryInfo())) {
              if (filter.operator() == MiningProcessFilterOperator.NOT_EQUALS
                  && adHocEventNames.contains((String) filter.value().getValue())) {
                numberOfUsedAdHocEvents++;
                adHocEventNames.remove((String) filter.value().getValue());
              } else if (filter.operator() == MiningProcessFilterOperator.NOT_IN) {
                // For NOT_IN, the filter value holds a String array. For NOT_EQUALS, it holds a
                // single String.
                String[] filterValues = (String[]) filter.value().getValue();
                Set<String> filterValuesSet = Arrays.stream(filterValues).collect(Collectors.toSet());
                Set<String> overlappingValues = adHocEventNames.stream()
                    .filter(filterValuesSet::contains)
                    .collect(Collectors.toSet());

                numberOfUsedAdHocEvents += overlappingValues.size();
                adHocEventNames.removeAll(overlappingValues);
              }
            }
          }
        }
      }
    }

    return numberOfUsedAdHocEvents;
  }
}
