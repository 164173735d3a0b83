/*
 * Builds three processes that all tests share: P1 and P3 have a CASE provider on caseRT7, and P2
 * has events only. It then grants roles on them and checks the process service's listing methods
 * against both the grants and case stewardship of caseRT7. P1 carries one field alert and a sync
 * time of 1000, P3 a sync time of 2000, and P2 was never synced, which is what the ordering test
 * relies on. The static store and grant helpers are reused by other test classes in this package
 * to create processes as Administrator and to set a process's role map.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.createProcess;
import static com.torneno.miningdatasync.HostFixture.step;
import static com.torneno.security.user.HostUsers.ADMINISTRATOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity;
import com.torneno.dataset.entities.DatasetEntity;
import com.torneno.miningdatasync.data.MiningProcessProvider.MiningProcessProviderType;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.acl.UserEntity;
import com.torneno.security.user.HostUsers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

// J14: the lists of processes a user may see. carol7 holds roles; dave7 is the data steward of caseRT7.
class MiningProcessDaoHbImplTest {

  /**
   * Set once by the static BeforeAll method and read by every test, which is why they are static.
   */
  private static MiningProcess p1;
  private static MiningProcess p2;
  private static MiningProcess p3;
  private final MiningProcessService service = bean(MiningProcessService.class);

  /** Stores, as Administrator, a process on evRT with an ACTION field (and a CASE provider if caseRecordType is set). */
  static MiningProcess store(String name, String caseRecordType, BiConsumer<MiningProcess, MiningProcessField> action) {
    // The EVENT provider reads evRT and gets an ACTION field on the activity path. Its field set
    // is therefore never empty, which the callback call below relies on when it takes the first
    // field.
    MiningProcessProvider events = MiningProcessProvider.builder()
        .providerType(MiningProcessProviderType.EVENT).dataset(new DatasetEntity("evRT")).build();
    events.addOrReplaceMiningProcessFieldByPathUuid("activity", MiningDataSemanticType.ACTION, "evRT", null, null);
    List<MiningProcessProvider> providers = new ArrayList<>(List.of(events));
    // With a null caseRecordType the process has the EVENT provider only, which makes it
    // events-only for the stewardship and steward checks.
    if (caseRecordType != null) {
      providers.add(MiningProcessProvider.builder()
          .providerType(MiningProcessProviderType.CASE).dataset(new DatasetEntity(caseRecordType)).build());
    }
    // A random uuid keeps repeated stores from clashing. The name is the caller's, the string -1
    // goes in the second position, and a fresh mutable HashSet is passed last.
    MiningProcess mp = new MiningProcess(UUID.randomUUID().toString(), "-1", name, "", providers, new HashSet<>());
    // The callback runs before create, so whatever it sets on the process or field is persisted
    // with the process: a sync time, alerts, ad-hoc events or a filter.
    action.accept(mp, events.getMiningProcessFields().iterator().next());
    // Create runs as Administrator, so the calling test's user never affects setup.
    as(ADMINISTRATOR, () -> bean(MiningProcessService.class).create(mp));
    return mp;
  }

  /**
   * Sets the process's role map, as Administrator, to one that gives the role to the named users
   * and nobody else, with the final flag true.
   */
  static void grant(Long id, Role role, String... usernames) {
    as(ADMINISTRATOR, step(() -> bean(MiningProcessSecurityService.class).setRoleMap(id, RoleMap.builder()
        .users(role, Stream.of(usernames).map(HostUsers::user).toArray(UserEntity[]::new)).build(), true)));
  }

  @BeforeAll
  static void processes() {
    // nobody7 gets neither a role nor stewardship, so it shows what a user with no access sees.
    HostUsers.addUser("carol7", "u-carol7");
    HostUsers.addUser("dave7", "u-dave7");
    HostUsers.addUser("nobody7", "u-nobody7");
    // caseRT7 names dave7 as steward and evRT as its event record type. P1 and P3 use caseRT7 as
    // their case record, so dave7 reaches them without a role.
    bean(RecordCatalogue.class).recordType("caseRT7").field("caseId", Type.STRING, 255)
        .steward("dave7").eventRecordType("evRT").register();
    p1 = store("P1h7", "caseRT7", (mp, field) -> {
      mp.setLastSuccessfulUpdateMs(1000L);
      field.addAlertIfNotPresent(MiningProcessAlertType.AUTO_REMAPPED_TO_DESCRIPTIVE);
    });
    p2 = store("P2h7", null, (mp, field) -> { });
    p3 = store("P3h7", "caseRT7", (mp, field) -> mp.setLastSuccessfulUpdateMs(2000L));
    // carol7 is analyst on P1 and viewer on P3, dave7 is viewer on P2 only, and bob is viewer on
    // P3.
    grant(p1.getId(), Roles.MINING_PROCESS_ANALYST, "carol7");
    grant(p2.getId(), Roles.MINING_PROCESS_VIEWER, "dave7");
    grant(p3.getId(), Roles.MINING_PROCESS_VIEWER, "carol7", "bob");
  }

  /**
   * Sorting makes the comparison independent of the order the service returns, for tests where
   * only membership matters.
   */
  private static List<String> names(List<MiningProcess> processes) {
    return processes.stream().map(MiningProcess::getName).sorted().toList();
  }

  @Test
  void listsTheProcessesVisibleThroughRolesOrCaseStewardship() {
    // P2 has no CASE provider: dave7 sees it through its role map only, P1 and P3 as case steward
    List<MiningProcess> daves = as("dave7", service::getAll);
    assertEquals(List.of("P1h7", "P2h7", "P3h7"), names(daves));
    // P1 comes back with the one alert its store callback added.
    assertEquals(1, daves.stream().filter(mp -> mp.getName().equals("P1h7")).findFirst().orElseThrow()
        .getMiningProcessFieldAlerts().size());
    // nobody7 has no role and no stewardship, so the list is empty even though the shared context
    // holds other processes.
    assertEquals(List.of(), as("nobody7", service::getAll));

    Set<String> uuids = Set.of(p1.getUuid(), p2.getUuid(), p3.getUuid());
    assertEquals(List.of("P1h7", "P2h7", "P3h7"), names(as("dave7", () -> service.getByUuidsWithContext(uuids))));
    // The lookup with context follows dave7's visibility. The one without context returns all
    // three even to nobody7, unlike getAll.
    assertEquals(List.of("P1h7", "P2h7", "P3h7"), names(as("nobody7", () -> service.getByUuidsWithoutContext(uuids))));
  }

  @Test
  void listsTheMostRecentlySyncedPaddedWithNeverSyncedOnes() {
    // Ordered by last sync time, newest first: P3 at 2000, then P1 at 1000, both reached by carol7
    // through roles. P2 is not listed, because carol7 has no role on it.
    List<MiningProcess> recent = as("carol7", () -> service.getMostRecentlySyncedProcesses(5));
    assertEquals(List.of("P3h7", "P1h7"), recent.stream().map(MiningProcess::getName).toList());
    // The second entry, P1, still carries its alert.
    assertEquals(1, recent.get(1).getMiningProcessFieldAlerts().size());
    // A limit of 1 keeps only the newest, P3.
    assertEquals(List.of("P3h7"), names(as("carol7", () -> service.getMostRecentlySyncedProcesses(1))));
    // Stewardship does not count here: dave7 gets only P2, never synced
    assertEquals(List.of("P2h7"), names(as("dave7", () -> service.getMostRecentlySyncedProcesses(5))));
  }

  @Test
  void filtersIdsByCaseStewardship() {
    // dave7 keeps P1 and P3, whose CASE provider is on caseRT7, and loses P2, which has no CASE
    // provider. carol7 stewards nothing, and an empty input gives an empty list.
    List<Long> ids = List.of(p1.getId(), p2.getId(), p3.getId());
    assertEquals(Set.of(p1.getId(), p3.getId()),
        new HashSet<>(as("dave7", () -> service.filterIdsWithCaseDataStewardAccess(ids))));
    assertEquals(List.of(), as("carol7", () -> service.filterIdsWithCaseDataStewardAccess(ids)));
    assertEquals(List.of(), as("dave7", () -> service.filterIdsWithCaseDataStewardAccess(List.of())));
  }

  @Test
  void listsTheProcessesWithoutDependencies() {
    // The process from createProcess has dependencies, unlike those built by store. nobody7 still
    // gets all three stored processes, so this listing is not filtered by role.
    Long withDependencies = createProcess(ADMINISTRATOR, "Dependencies h7");
    List<Long> ids = as("nobody7", service::getAllWithoutDependencies).stream().map(MiningProcess::getId).toList();
    assertTrue(ids.containsAll(List.of(p1.getId(), p2.getId(), p3.getId())));
    assertFalse(ids.contains(withDependencies));
  }

  @Test
  void activityFieldIsACustomAttributeOnlyWhenItsDatasetFieldIsCustom() {
    // With no case record type the only provider is EVENT. The callback gives it an ACTION field,
    // labelled Step, that is backed by a custom dataset field with the default value x.
    MiningProcess custom = store("Custom h7", null, (mp, field) -> mp.getMiningProcessProviders().iterator().next()
        .createOrUpdateMiningProcessFieldForCustomField("acf-h7", MiningDataSemanticType.ACTION,
            new DatasetCustomFieldInfoEntity.DatasetCustomFieldInfoBuilder()
                .fieldTemplateType(DatasetCustomFieldTemplateType.DEFAULT_VALUE).defaultValue("x").build(), "Step", null));
    assertTrue(as(ADMINISTRATOR, () -> service.isMiningProcessActivityFieldACustomAttribute(custom.getUuid())));
    // P1's ACTION field uses the plain activity path, so the check is false.
    assertFalse(as(ADMINISTRATOR, () -> service.isMiningProcessActivityFieldACustomAttribute(p1.getUuid())));
  }

  @Test
  void statsCountAdHocEventsExcludedByAnEventFilterWithEitherConstructor() {
    // The stored filter keeps only events whose activity is not B. That excludes this process's
    // one ad-hoc event B, which is what the stats count as a used recommendation.
    store("Stats h7", null, (mp, field) -> {
      field.setMiningProcessAdHocEvents(Set.of(new MiningProcessAdHocEvent(mp, field, false, "B")));
      mp.getMiningProcessProviders().iterator().next().setMiningProcessProviderFiltersCfg(new MiningProcessProviderFiltersCfg(null,
          "{\"filterMode\":\"AND\",\"dataFilters\":[{\"fieldQueryInfo\":\"activity\",\"operator\":\"<>\",\"value\":\"B\",\"secondaryValue\":\"\"}]}"));
    });
    // The DAO is called directly here, so each stats query is wrapped in its own transaction.
    TransactionTemplate tx = new TransactionTemplate(bean(PlatformTransactionManager.class));
    long used = tx.execute(s -> bean(MiningProcessDao.class).getMiningProcessStats().getUsedAdHocEventFilterRecommendationsCount());
    // The check is at least one rather than exactly one, because other processes in the shared
    // context may match as well.
    assertTrue(used >= 1);
    // A DAO built with the public constructor from the same DaoContext must give the same count as
    // the bean.
    MiningProcessDao publicDao = new MiningProcessDaoHbImpl(bean(DaoContext.class));
    assertEquals(used, (long) tx.execute(s -> publicDao.getMiningProcessStats().getUsedAdHocEventFilterRecommendationsCount()));
  }
}
