/*
 * Decides whether automation KPIs apply to a mining process by looking for an automation-typed
 * field on the process's event provider. getMiningProcessField does the search over a set of
 * providers. The other two methods fetch the providers from MiningProcessService by process id and
 * act on whether that search finds a field.
 */
package com.torneno.miningdatasync.utils;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.automation.MiningKpiTypeAutomation;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.util.CollectionUtils;

public class AutomationFieldHelper {

  private final MiningProcessService miningProcessService;

  public AutomationFieldHelper(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
  }

  public List<MiningKpi> filterAutomationKpisWithoutAutomationField(
      List<MiningKpi> miningKpis) throws InsufficientPrivilegesException,
      MiningProcessNotFoundException {
    // The edge case for automation kpis is that we don't need them on mining process
    // where there is no automation field configuration. Hence filter them out
    if (!CollectionUtils.isEmpty(miningKpis)) {
      // Assumes that all mining kpis are from the same mining process
      Set<MiningProcessProvider> processProviders =
          miningProcessService.getProcessProviders(
              miningKpis.get(0).getMiningScope().getMiningProcess().getId());
      // The providers come from the process of the first KPI's scope. When no automation field
      // exists, only the KPIs whose type is MiningKpiTypeAutomation are dropped, and a new list is
      // returned.
      if (getMiningProcessField(processProviders).isEmpty()) {
        return miningKpis.stream()
            .filter(miningKpi -> !(miningKpi.getKpiType() instanceof MiningKpiTypeAutomation))
            .toList();
      }
    }
    // A null or empty list, or a process that has an automation field, gets the input list back
    // unchanged.
    return miningKpis;
  }

  public Optional<MiningProcessField> getMiningProcessField(
      Set<MiningProcessProvider> processProviders) {
    // findAny examines only one EVENT provider; when several exist, which one is used is not
    // fixed.
    Optional<MiningProcessProvider> eventProviderOpt =
        processProviders.stream()
            .filter(
                provider ->
                    MiningProcessProvider.MiningProcessProviderType.EVENT == provider.getProviderType())
            .findAny();

    return eventProviderOpt.flatMap(
        miningProcessProvider ->
            miningProcessProvider.getMiningProcessFields().stream()
                .filter(
                    field -> MiningDataSemanticType.AUTOMATION_TYPE
                        == field.getSemanticInMining())
                .findAny());
  }

  /**
   * Exceptions from fetching the providers propagate to the caller.
   */
  public boolean isAutomationFieldConfigured(long processId)
      throws MiningProcessNotFoundException, InsufficientPrivilegesException {
    Set<MiningProcessProvider> processProviders =
        miningProcessService.getProcessProviders(processId);
    return getMiningProcessField(processProviders).isPresent();
  }
}
