/*
 * Adapts MiningProcessSecurityAuditLog to the SecurityAuditLogger interface and forwards each role
 * map update, unchanged, to the wrapped log, which does all the filtering and formatting.
 */
package com.torneno.miningdatasync.logging;

import com.torneno.security.changelog.RoleMapUpdateResult;
import com.torneno.security.changelog.SecurityAuditLogger;

public class MiningProcessSecurityAuditLogger implements SecurityAuditLogger {

    private final MiningProcessSecurityAuditLog miningProcessSecurityAuditLog;

    public MiningProcessSecurityAuditLogger(MiningProcessSecurityAuditLog miningProcessSecurityAuditLog) {
        this.miningProcessSecurityAuditLog = miningProcessSecurityAuditLog;
    }

    @Override
    public void logUpdate(RoleMapUpdateResult<?> updateResult) {
        miningProcessSecurityAuditLog.logUpdate(updateResult);
    }
}
