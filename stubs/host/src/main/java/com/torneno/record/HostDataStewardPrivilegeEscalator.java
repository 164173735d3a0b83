// Stand-in for the host's DataStewardPrivilegeEscalator: answers from two settable flags.
package com.torneno.record;

import com.torneno.record.service.DataStewardPrivilegeEscalator;

public class HostDataStewardPrivilegeEscalator implements DataStewardPrivilegeEscalator {
  private volatile boolean inContextWhereDataStewardCanViewRecordTypes = true;
  private volatile boolean dataGovernorAccess;

  @Override
  public boolean isInContextWhereDataStewardCanViewRecordTypes() {
    return inContextWhereDataStewardCanViewRecordTypes;
  }

  public void setInContextWhereDataStewardCanViewRecordTypes(boolean value) {
    this.inContextWhereDataStewardCanViewRecordTypes = value;
  }

  @Override
  public boolean doesCurrentUserHaveDataGovernorAccess() {
    return dataGovernorAccess;
  }

  public void setDataGovernorAccess(boolean value) {
    this.dataGovernorAccess = value;
  }
}
