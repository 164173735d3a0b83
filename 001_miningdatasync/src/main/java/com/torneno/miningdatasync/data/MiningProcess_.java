/*
 * Lists the persistent attributes of MiningProcess for JPA Criteria queries. Single-valued
 * attributes cover identity (id, uuid, name, logId), sync status and schedule, last success and
 * failure times with user UUIDs, and summary statistics. Set-valued ones cover providers, ad hoc
 * events, field alerts, dependencies and role map entries. The string constants repeat each
 * attribute name for string-based paths.
 */
package com.torneno.miningdatasync.data;

import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.security.acl.RoleMapEntry;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (MiningProcess.class)
public abstract class MiningProcess_ {

    // Each SetAttribute is a collection. Joining two of them in one query yields one row per pair
    // of elements, so counting processes then needs distinct or separate queries.
    public static volatile SetAttribute<MiningProcess, MiningProcessAdHocEvent> miningProcessAdhocEvents;
    public static volatile SetAttribute<MiningProcess, MiningProcessProvider> miningProcessProviders;
    public static volatile SingularAttribute<MiningProcess, String> description;
    public static volatile SetAttribute<MiningProcess, RoleMapEntry> roleMapEntries;
    public static volatile SingularAttribute<MiningProcess, Integer> numberOfDistinctActions;
    // failedUpdateMs and lastSuccessfulUpdateMs are Long, while the matching ...ByUserUuid
    // attributes are String. Ordering by time therefore compares numbers.
    public static volatile SingularAttribute<MiningProcess, Long> failedUpdateMs;
    public static volatile SingularAttribute<MiningProcess, String> uuid;
    // Error details are one JSON String and can be matched only as text in a query.
    public static volatile SingularAttribute<MiningProcess, String> mostRecentErrorJson;
    public static volatile SingularAttribute<MiningProcess, Long> numberOfEvents;
    public static volatile SingularAttribute<MiningProcess, String> lastSuccessfulUpdateByUserUuid;
    public static volatile SetAttribute<MiningProcess, DataFabricDependencyEntity> miningProcessDependencies;
    public static volatile SingularAttribute<MiningProcess, String> failedUpdateByUserUuid;
    public static volatile SingularAttribute<MiningProcess, String> name;
    // Case durations are Double, case and event counts are Long, and the distinct-action count is
    // Integer. Typed expressions must use these boxed types.
    public static volatile SingularAttribute<MiningProcess, Double> averageCaseDuration;
    public static volatile SingularAttribute<MiningProcess, String> logId;
    public static volatile SingularAttribute<MiningProcess, Long> numberOfCases;
    public static volatile SingularAttribute<MiningProcess, Long> id;
    public static volatile SingularAttribute<MiningProcess, Double> medianCaseDuration;
    // Sync status is stored as a Byte, the same type as the indexes MiningSyncStatus defines (for
    // example, SYNC_FAILED is 3).
    public static volatile SingularAttribute<MiningProcess, Byte> syncStatusByte;
    public static volatile SingularAttribute<MiningProcess, MiningSyncSchedule> syncSchedule;
    public static volatile SingularAttribute<MiningProcess, Long> lastSuccessfulUpdateMs;
    public static volatile SetAttribute<MiningProcess, MiningProcessFieldAlert> miningProcessFieldAlerts;

    // The constants match the field names exactly, including miningProcessAdhocEvents with a
    // lower-case h, which differs from miningProcessAdHocEvents in MiningProcessField_.
    public static final String MINING_PROCESS_ADHOC_EVENTS = "miningProcessAdhocEvents";
    public static final String MINING_PROCESS_PROVIDERS = "miningProcessProviders";
    public static final String DESCRIPTION = "description";
    public static final String ROLE_MAP_ENTRIES = "roleMapEntries";
    public static final String NUMBER_OF_DISTINCT_ACTIONS = "numberOfDistinctActions";
    public static final String FAILED_UPDATE_MS = "failedUpdateMs";
    public static final String UUID = "uuid";
    public static final String MOST_RECENT_ERROR_JSON = "mostRecentErrorJson";
    public static final String NUMBER_OF_EVENTS = "numberOfEvents";
    public static final String LAST_SUCCESSFUL_UPDATE_BY_USER_UUID = "lastSuccessfulUpdateByUserUuid";
    public static final String MINING_PROCESS_DEPENDENCIES = "miningProcessDependencies";
    public static final String FAILED_UPDATE_BY_USER_UUID = "failedUpdateByUserUuid";
    public static final String NAME = "name";
    public static final String AVERAGE_CASE_DURATION = "averageCaseDuration";
    public static final String LOG_ID = "logId";
    public static final String NUMBER_OF_CASES = "numberOfCases";
    public static final String ID = "id";
    public static final String MEDIAN_CASE_DURATION = "medianCaseDuration";
    public static final String SYNC_STATUS_BYTE = "syncStatusByte";
    public static final String SYNC_SCHEDULE = "syncSchedule";
    public static final String LAST_SUCCESSFUL_UPDATE_MS = "lastSuccessfulUpdateMs";
    public static final String MINING_PROCESS_FIELD_ALERTS = "miningProcessFieldAlerts";

}
