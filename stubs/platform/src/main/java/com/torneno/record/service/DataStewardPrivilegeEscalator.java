// Stand-in for the host platform's DataStewardPrivilegeEscalator: what data stewards/governors may see here.
package com.torneno.record.service;

public interface DataStewardPrivilegeEscalator {
  boolean isInContextWhereDataStewardCanViewRecordTypes();

  boolean doesCurrentUserHaveDataGovernorAccess();
}
