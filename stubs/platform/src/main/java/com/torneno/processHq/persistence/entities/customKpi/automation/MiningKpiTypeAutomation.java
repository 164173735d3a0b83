// Stand-in for the host platform's automation KPI type.
package com.torneno.processHq.persistence.entities.customKpi.automation;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

public class MiningKpiTypeAutomation extends MiningKpiType {
}
