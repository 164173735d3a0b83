/*
 * Registers an event record type whose "auto" field carries AUTOMATION_TYPE, loads a process from
 * it, and checks both the getAutomationFieldName host function and the helper. The function finds
 * the process by uuid, then by log id, then by numeric id, and returns the display name of the
 * automation field. It returns null for a process without that field and raises a ScriptException
 * when given no arguments or an unknown uuid. The helper reports whether a process has the field
 * and drops automation KPIs only for processes that lack it.
 */
package com.torneno.miningdatasync.utils;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.step;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.AUTOMATION_TYPE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.HostFunctionRegistry;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.automation.MiningKpiTypeAutomation;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.user.HostUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J21: the automation field of a loaded process, by the host function and for automation KPIs. */
class AutomationFieldHelperTest {
  private static final String ADMIN = HostUsers.ADMINISTRATOR;
  /**
   * Host function id in the SYS domain, called through the registry rather than directly.
   */
  private static final Id FN = new Id(Domain.SYS, "getAutomationFieldName");

  /**
   * Long arguments become INTEGER values through intValue; everything else, null included since
   * instanceof is false for null, goes to STRING.valueOf.
   */
  private static Value[] values(Object... args) {
    return Arrays.stream(args).map(a -> a instanceof Long n ? Type.INTEGER.valueOf(n.intValue()) : Type.STRING.valueOf((String) a))
        .toArray(Value[]::new);
  }

  /**
   * Calls as the administrator and unwraps the Java value, so a process without the field yields
   * null.
   */
  private static Object name(Object... args) {
    return as(ADMIN, () -> bean(HostFunctionRegistry.class).call(FN, values(args)).getValue());
  }

  @Test
  void automationFieldOfALoadedProcess() throws Exception {
    RecordCatalogue catalogue = bean(RecordCatalogue.class);
    // The display name "Automation" given here is the value the host function must return.
    catalogue.recordType("h9-evAuto").field("caseId", Type.STRING, 255, "Case", CASE_ID).field("act", Type.STRING, 255, "Act", ACTION)
        .field("start", Type.TIMESTAMP, 0, "Started", START).field("auto", Type.INTEGER, 0, "Automation", AUTOMATION_TYPE).register();
    catalogue.addRow("h9-evAuto", Map.of("caseId", "c1", "act", "A", "start", "2024-01-01 10:00:00", "auto", 1));
    // Selected fields are keyed by record type name; all four event fields are chosen, so the
    // automation field is part of the load.
    Map<String, List<MiningUserSelectedField>> selected =
        HostFixture.selected("h9-evAuto", List.of("caseId", "act", "start", "auto"), "caseRT", List.of("caseId"));
    MiningLoadJobService jobs = bean(MiningLoadJobService.class);
    Long id = as(ADMIN, () -> jobs.createMiningProcess("h9 automation", "", HostFixture.EVENT_FACTORY, "h9-evAuto",
        HostFixture.CASE_FACTORY, "caseRT", selected, "", "", new ArrayList<>(), ImmutableDictionary.empty(), null, ImmutableDictionary.empty()));
    as(ADMIN, step(() -> jobs.startInitialMiningLoadJob(id, null, "u-administrator")));
    // awaitSync returns the process after its first load, which supplies the uuid and log id used
    // below.
    MiningProcess mp = HostFixture.awaitSync(id);
    // Made by the fixture without an automation field, so the function returns null for it. In the
    // calls below, the valid uuid wins over the unknown log id "x", and empty strings are skipped.
    Long other = HostFixture.createProcess(ADMIN, "h9 without automation");

    // By uuid, else log id, else id.
    assertEquals(Arrays.asList("Automation", "Automation", "Automation", null), Arrays.asList(name(null, mp.getUuid(), "x"),
        name(null, "", mp.getLogId()), name(id, "", ""), name(other, "", "")));
    // Both an empty argument list and an unknown uuid with a blank log id must fail as a
    // ScriptException.
    for (Value[] args : List.of(new Value[0], values(null, "h9-no-such-process", ""))) {
      assertInstanceOf(ScriptException.class, HostFixture.failure(ADMIN, () -> bean(HostFunctionRegistry.class).call(FN, args)));
    }

    AutomationFieldHelper helper = bean(AutomationFieldHelper.class);
    // Configured only for the loaded process and not for the fixture's process.
    assertEquals(List.of(true, false), as(ADMIN, () -> List.of(helper.isAutomationFieldConfigured(id), helper.isAutomationFieldConfigured(other))));
    for (Long processId : List.of(id, other)) {
      // An anonymous KPI type that is not the automation type; it is kept for either process.
      MiningKpi otherKpi = new MiningKpi(new MiningScope(() -> processId), new MiningKpiType() { });
      List<MiningKpi> kpis = List.of(new MiningKpi(new MiningScope(() -> processId), new MiningKpiTypeAutomation()), otherKpi);
      // For the process with the field both KPIs stay; for the other only the automation KPI is
      // removed and the plain one remains.
      assertEquals(processId.equals(id) ? kpis : List.of(otherKpi), as(ADMIN, () -> helper.filterAutomationKpisWithoutAutomationField(kpis)));
    }
    // A null list comes back as null, not as an empty list.
    assertNull(helper.filterAutomationKpisWithoutAutomationField(null));
  }
}
