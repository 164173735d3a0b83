// Stand-in for the host platform's ReplicatedRecordTypeLookup: read view of a record type by uuid.
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

public interface ReplicatedRecordTypeLookup {
  SupportsReadOnlyReplicatedRecordType getByUuid_readOnly(String recordTypeUuid)
      throws ObjectNotFoundException, InsufficientPrivilegesException;
}
