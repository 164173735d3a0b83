/*
 * Runs the module as a standalone program: it starts the Spring context, registers an event record
 * type and a case record type linked to it in the in-memory catalogue, and adds eight step rows
 * and three ticket rows. As the administrator it then creates a mining process, starts its first
 * load and polls until the status leaves SYNC_IN_PROGRESS or about a minute has passed. Finally it
 * prints the stored status and statistics, and try-with-resources closes the context afterwards.
 */
package com.torneno.miningdatasync.example;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.MiningDataSyncSpringConfig;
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

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part: starts the module, registers a small ticket data set, creates one mining
 * process as the administrator, runs its first load and prints the stored result.
 */
public final class MiningDataSyncExample {

  public static void main(String[] args) throws Exception {
    // Adds the user who is named as steward of the case record type below, before the context
    // starts.
    HostUsers.addUser("dora", "u-dora");
    try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(MiningDataSyncSpringConfig.class)) {
      RecordCatalogue catalogue = ctx.getBean(RecordCatalogue.class);
      // Event record type: ticket is the case id, step the action and at the start time.
      catalogue.recordType("ticketStep")
          .field("ticket", Type.STRING, 50, "Ticket", CASE_ID)
          .field("step", Type.STRING, 50, "Step", ACTION)
          .field("at", Type.TIMESTAMP, 0, "At", START)
          .register();
      // Case record type keyed by the same ticket field; priority has no semantic, and
      // eventRecordType links it to the step type.
      catalogue.recordType("ticket")
          .field("ticket", Type.STRING, 50, "Ticket number", CASE_ID)
          .field("priority", Type.STRING, 20, "Priority", null)
          .steward("dora")
          .eventRecordType("ticketStep")
          .register();
      // The rows hold three tickets, eight steps and three distinct step names; T1 spans two
      // hours, T2 45 minutes and T3 eight hours.
      step(catalogue, "T1", "Open", "2024-03-04 09:00:00");
      step(catalogue, "T1", "Assign", "2024-03-04 09:30:00");
      step(catalogue, "T1", "Close", "2024-03-04 11:00:00");
      step(catalogue, "T2", "Open", "2024-03-04 10:00:00");
      step(catalogue, "T2", "Close", "2024-03-04 10:45:00");
      step(catalogue, "T3", "Open", "2024-03-05 08:00:00");
      step(catalogue, "T3", "Assign", "2024-03-05 12:00:00");
      step(catalogue, "T3", "Close", "2024-03-05 16:00:00");
      catalogue.addRow("ticket", Map.of("ticket", "T1", "priority", "high"));
      catalogue.addRow("ticket", Map.of("ticket", "T2", "priority", "low"));
      catalogue.addRow("ticket", Map.of("ticket", "T3", "priority", "high"));

      // Selected fields are keyed by record type name, one list for the event type and one for the
      // case type.
      Map<String, List<MiningUserSelectedField>> selected = new HashMap<>();
      selected.put("ticketStep", fields("ticket", "step", "at"));
      selected.put("ticket", fields("ticket", "priority"));
      // Fetched by bean name as well as type, so this exact bean is used.
      MiningLoadJobService jobs = ctx.getBean("miningLoadJobService", MiningLoadJobService.class);
      MiningProcessService processes = ctx.getBean(MiningProcessService.class);
      // Runs creation, the load and the polling inside the administrator's security context; the
      // lambda returns the last process read.
      MiningProcess mp = SpringSecurityContextHelper.call(HostUsers.contextFor(HostUsers.ADMINISTRATOR), () -> {
        Long id = jobs.createMiningProcess("Tickets", "Support tickets", "record-event-data-provider", "ticketStep",
            "record-case-data-provider", "ticket", selected, "", "", new ArrayList<>(), ImmutableDictionary.empty(),
            null, ImmutableDictionary.empty());
        jobs.startInitialMiningLoadJob(id, null, null);
        MiningProcess current = processes.getById(id);
        // At most 600 polls of 100 ms, about 60 seconds; if the load is still running then, the
        // printed status shows SYNC_IN_PROGRESS.
        for (int i = 0; i < 600 && current.getSyncStatus() == MiningSyncStatus.SYNC_IN_PROGRESS; i++) {
          Thread.sleep(100);
          current = processes.getById(id);
        }
        return current;
      });

      System.out.println("Process '" + mp.getName() + "' sync status: " + mp.getSyncStatus());
      // Durations are printed rounded to whole milliseconds.
      System.out.printf("cases %s, events %s, average case duration %.0f ms, median case duration %.0f ms,"
          + " distinct actions %s, log id %s%n", mp.getNumberOfCases(), mp.getNumberOfEvents(), mp.getAverageCaseDuration(),
          mp.getMedianCaseDuration(), mp.getNumberOfDistinctActions(), mp.getLogId());
    }
  }

  /**
   * Adds one step row for the given ticket.
   */
  private static void step(RecordCatalogue catalogue, String ticket, String step, String at) {
    catalogue.addRow("ticketStep", Map.of("ticket", ticket, "step", step, "at", at));
  }

  /**
   * Wraps each field uuid as a selected field, keeping the given order.
   */
  private static List<MiningUserSelectedField> fields(String... uuids) {
    List<MiningUserSelectedField> fields = new ArrayList<>();
    for (String uuid : uuids) {
      fields.add(MiningUserSelectedField.miningUserSelectedField(uuid));
    }
    return fields;
  }
}
