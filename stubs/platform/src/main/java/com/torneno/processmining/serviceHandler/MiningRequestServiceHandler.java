// Stand-in for the host platform's MiningRequestServiceHandler: queries on a Process Mining log.
package com.torneno.processmining.serviceHandler;

import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.generated.model.FilterSet;

public interface MiningRequestServiceHandler {
  /** On success the result value is a String[] of the log's event classes (activity names). */
  ProcessMiningClientResult fetchEventClasses(String logId, FilterSet filters);
}
