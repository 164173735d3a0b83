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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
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

  /**
   * Synchronized so parallel test classes start the context only once. The users are added before
   * the context starts, so they exist for every bean.
   */
  public static synchronized AnnotationConfigApplicationContext context() {
    if (context == null) {
      HostUsers.addUser("alice", "u-alice", "g1");
      HostUsers.addUser("bob", "u-bob");
      context = new AnnotationConfigApplicationContext(MiningDataSyncSpringConfig.class);
      RecordCatalogue catalogue = bean(RecordCatalogue.class);
      // evRT is registered first because caseRT names it as its event record type.
      eventRecordType(catalogue, "evRT").register();
      catalogue.recordType("caseRT")
          .field("caseId", Type.STRING, 255, "Order", CASE_ID)
          .field("amount", Type.DOUBLE, 0, "Amount", null)
          .steward("alice")
          .eventRecordType("evRT")
          .register();
      // c1 has two events and c2 one; each case has exactly one case row.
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
    // Makes sure the users and beans exist before switching user.
    context();
    // Runtime exceptions pass through unchanged. Checked ones are wrapped in
    // IllegalStateException, which failure() unwraps.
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

  /** Runs the call as the given user and returns what it threw (a checked exception unwrapped from as()). */
  public static Exception failure(String username, Callable<?> call) {
    try {
      as(username, call);
    } catch (IllegalStateException e) {
      // An IllegalStateException thrown by the call itself is also unwrapped whenever its cause is
      // an Exception.
      return e.getCause() instanceof Exception cause ? cause : e;
    } catch (RuntimeException e) {
      return e;
    }
    // Reached only when the call returned normally.
    throw new AssertionError("no exception");
  }

  /** A call without result. */
  public interface Step {
    void run() throws Exception;
  }

  /** The step as a call for as() and failure(), e.g. as("bob", step(() -> service.delete(id))). */
  public static Callable<Void> step(Step step) {
    return () -> {
      step.run();
      return null;
    };
  }

  /** An event record type with the fields of evRT: caseId (CASE_ID), activity (ACTION), start (START). */
  private static RecordCatalogue.RecordTypeBuilder eventRecordType(RecordCatalogue catalogue, String uuid) {
    return catalogue.recordType(uuid)
        .field("caseId", Type.STRING, 255, "Case ID", CASE_ID)
        .field("activity", Type.STRING, 255, "Activity", ACTION)
        .field("start", Type.TIMESTAMP, 0, "Start", START);
  }

  public static Map<String, List<MiningUserSelectedField>> selected(List<String> eventFields, List<String> caseFields) {
    return selected("evRT", eventFields, "caseRT", caseFields);
  }

  /** The selected fields per record type; the case record type is left out when no case field is selected. */
  public static Map<String, List<MiningUserSelectedField>> selected(String eventRecordType, List<String> eventFields,
      String caseRecordType, List<String> caseFields) {
    Map<String, List<MiningUserSelectedField>> selected = new HashMap<>();
    // Copied into ArrayLists so callers and the service can change the lists.
    selected.put(eventRecordType, new ArrayList<>(eventFields.stream().map(MiningUserSelectedField::miningUserSelectedField).toList()));
    if (!caseFields.isEmpty()) {
      selected.put(caseRecordType, new ArrayList<>(caseFields.stream().map(MiningUserSelectedField::miningUserSelectedField).toList()));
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

  /** The process as the administrator reads it. */
  public static MiningProcess process(Long id) {
    return as(HostUsers.ADMINISTRATOR, () -> bean(MiningProcessService.class).getById(id));
  }

  /**
   * Registers fresh record types like evRT and caseRT: {@code <prefix>Ev} and {@code <prefix>Case} (field caseId
   * "Order", steward alice, events in {@code <prefix>Ev}), with the events given as caseId, activity, start triples
   * and one case row per case.
   */
  public static void recordTypes(String prefix, String... events) {
    RecordCatalogue catalogue = bean(RecordCatalogue.class);
    eventRecordType(catalogue, prefix + "Ev").register();
    catalogue.recordType(prefix + "Case").field("caseId", Type.STRING, 255, "Order", CASE_ID).steward("alice")
        .eventRecordType(prefix + "Ev").register();
    // Removes duplicate case ids and keeps them in first-seen order, so each case gets one row.
    Set<String> cases = new LinkedHashSet<>();
    // Events must come as triples. ("c1","A",t1,"c1","B",t2) gives two event rows and one case
    // row, c1. A trailing partial triple throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < events.length; i += 3) {
      catalogue.addRow(prefix + "Ev", Map.of("caseId", events[i], "activity", events[i + 1], "start", events[i + 2]));
      cases.add(events[i]);
    }
    cases.forEach(caseId -> catalogue.addRow(prefix + "Case", Map.of("caseId", caseId)));
  }

  /** Defines (stores, does not load) a process on the record types of recordTypes(prefix), as the Administrator. */
  public static Long createProcessOn(String prefix, String name) {
    return as(HostUsers.ADMINISTRATOR, () -> bean(MiningLoadJobService.class).createMiningProcess(name, "",
        EVENT_FACTORY, prefix + "Ev", CASE_FACTORY, prefix + "Case",
        selected(prefix + "Ev", List.of("caseId", "activity", "start"), prefix + "Case", List.of("caseId")),
        "", "", new ArrayList<>(), ImmutableDictionary.empty(), null, ImmutableDictionary.empty()));
  }

  /**
   * Runs the body with the named log4j logger at INFO and returns the rows logged meanwhile (from any
   * thread), each formatted by the layout without its line end.
   */
  public static List<String> logRows(String loggerName, Layout layout, Callable<?> body) throws Exception {
    List<String> rows = Collections.synchronizedList(new ArrayList<>());
    AppenderSkeleton appender = new AppenderSkeleton() {
      @Override
      protected void append(LoggingEvent event) {
        // trim drops the line end that the layout appends.
        rows.add(getLayout().format(event).trim());
      }

      @Override
      public void close() {
      }

      @Override
      public boolean requiresLayout() {
        return true;
      }
    };
    appender.setLayout(layout);
    Logger logger = Logger.getLogger(loggerName);
    // The old level, possibly null, is restored in finally. The appender is removed even when the
    // body throws, so later tests collect nothing.
    Level level = logger.getLevel();
    logger.setLevel(Level.INFO);
    logger.addAppender(appender);
    try {
      body.call();
    } finally {
      logger.removeAppender(appender);
      logger.setLevel(level);
    }
    // A plain copy, detached from the synchronized list.
    return new ArrayList<>(rows);
  }

  /** Waits until the process leaves SYNC_IN_PROGRESS and returns it as the administrator reads it. */
  public static MiningProcess awaitSync(Long id) throws InterruptedException {
    MiningProcessService service = bean(MiningProcessService.class);
    // 300 tries, 100 ms apart, so the wait ends with an AssertionError after about 30 s.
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
