// Stand-in for the host platform's RecordTypeDefinitionService: record type definitions and their role maps.
package com.torneno.record.service;

import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.acl.RoleMap;

public interface RecordTypeDefinitionService {
  RecordTypeDefinition getByUuid_readOnly(String recordTypeUuid) throws ObjectNotFoundException;

  /** The role map of the record type with an entry for each data steward role. */
  RoleMap getRoleMapWithProdDataSteward(Long recordTypeId) throws ObjectNotFoundException;
}
