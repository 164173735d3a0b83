package com.torneno.miningdatasync;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.HostUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the module once per test JVM the way the host does, and registers the jobs' common
 * fixture: users alice (group g1) and bob, the event record type evRT and the case record type
 * caseRT (data steward alice) with their rows.
 */
public final class HostFixture {

  public static final String EVENT_FACTORY = "record-event-data-provider";
  public static final String CASE_FACTORY = "record-case-data-provider";

  private static AnnotationConfigApplicationContext context;

  private HostFixture() {
  }

  public static synchronized AnnotationConfigApplicationContext context() {
    if (context == null) {
      HostUsers.addUser("alice", "u-alice", "g1");
      HostUsers.addUser("bob", "u-bob");
      context = new AnnotationConfigApplicationContext(MiningDataSyncSpringConfig.class);
      RecordCatalogue catalogue = bean(RecordCatalogue.class);
      catalogue.recordType("evRT")
          .field("caseId", Type.STRING, 255, "Case ID", CASE_ID)
          .field("activity", Type.STRING, 255, "Activity", ACTION)
          .field("start", Type.TIMESTAMP, 0, "Start", START)
          .register();
      catalogue.recordType("caseRT")
          .field("caseId", Type.STRING, 255, "Order", CASE_ID)
          .field("amount", Type.DOUBLE, 0, "Amount", null)
          .steward("alice")
          .eventRecordType("evRT")
          .register();
      catalogue.addRow("evRT", Map.of("caseId", "c1", "activity", "A", "start", "2024-01-01 10:00:00"));
      catalogue.addRow("evRT", Map.of("caseId", "c1", "activity", "B", "start", "2024-01-01 11:00:00"));
      catalogue.addRow("evRT", Map.of("caseId", "c2", "activity", "A", "start", "2024-01-02 09:00:00"));
      catalogue.addRow("caseRT", Map.of("caseId", "c1", "amount", 10.0));
      catalogue.addRow("caseRT", Map.of("caseId", "c2", "amount", 20.0));
    }
    return context;
  }

  public static <T> T bean(Class<T> type) {
    return context().getBean(type);
  }

  /** Runs the call as the given user of the host stand-in. */
  public static <T> T as(String username, Callable<T> call) {
    context();
    return SpringSecurityContextHelper.runAs(username, () -> {
      try {
        return call.call();
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
  }

  public static Map<String, List<MiningUserSelectedField>> selected(List<String> eventFields, List<String> caseFields) {
    Map<String, List<MiningUserSelectedField>> selected = new HashMap<>();
    selected.put("evRT", new ArrayList<>(eventFields.stream().map(MiningUserSelectedField::miningUserSelectedField).toList()));
    if (!caseFields.isEmpty()) {
      selected.put("caseRT", new ArrayList<>(caseFields.stream().map(MiningUserSelectedField::miningUserSelectedField).toList()));
    }
    return selected;
  }

  /** Defines (stores, does not load) a process on evRT and caseRT with all fixture fields, as the given user. */
  public static Long createProcess(String username, String name) {
    return as(username, () -> bean(MiningLoadJobService.class).createMiningProcess(name, "Order handling",
        EVENT_FACTORY, "evRT", CASE_FACTORY, "caseRT",
        selected(List.of("caseId", "activity", "start"), List.of("caseId", "amount")),
        "", "", new ArrayList<>(), ImmutableDictionary.empty(), null, ImmutableDictionary.empty()));
  }

  /** Waits until the process leaves SYNC_IN_PROGRESS and returns it as the administrator reads it. */
  public static MiningProcess awaitSync(Long id) throws InterruptedException {
    MiningProcessService service = bean(MiningProcessService.class);
    for (int i = 0; i < 300; i++) {
      MiningProcess mp = as(HostUsers.ADMINISTRATOR, () -> service.getById(id));
      if (mp.getSyncStatus() != MiningSyncStatus.SYNC_IN_PROGRESS) {
        return mp;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("process " + id + " is still in progress");
  }
}
