/*
 * Persistence contract for MiningProcessFieldAlert entities keyed by Long; it adds no methods
 * beyond SpringDao and GenericDao and carries the same APP_USER role annotation as the process
 * DAO.
 */
package com.torneno.miningdatasync.data;

import com.torneno.common.persistence.GenericDao;
import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.APP_USER, allowForSysAdmins = true)
public interface MiningProcessFieldAlertDao extends SpringDao<MiningProcessFieldAlert, Long>,
        GenericDao<MiningProcessFieldAlert, Long> {

}
