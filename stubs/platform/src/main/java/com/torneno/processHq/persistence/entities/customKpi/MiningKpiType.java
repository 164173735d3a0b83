// Stand-in for the host platform's KPI type base class.
package com.torneno.processHq.persistence.entities.customKpi;

public abstract class MiningKpiType {
}
