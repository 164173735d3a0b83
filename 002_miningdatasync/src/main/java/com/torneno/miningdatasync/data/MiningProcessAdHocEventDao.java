/*
 * Data access for ad hoc events keyed by Long id, with one added query that returns the events of
 * a given mining process. The annotations require the APP_USER system role and also admit system
 * administrators.
 */
package com.torneno.miningdatasync.data;

import com.torneno.common.persistence.GenericDao;
import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.APP_USER, allowForSysAdmins = true)
public interface MiningProcessAdHocEventDao extends SpringDao<MiningProcessAdHocEvent, Long>,
        GenericDao<MiningProcessAdHocEvent, Long> {

    List<MiningProcessAdHocEvent> getByMiningProcessId(Long miningProcessId);
}
