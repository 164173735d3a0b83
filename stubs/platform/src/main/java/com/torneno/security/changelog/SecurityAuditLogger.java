// Stand-in for the host platform's SecurityAuditLogger: records role-map changes.
package com.torneno.security.changelog;

public interface SecurityAuditLogger {

  void logUpdate(RoleMapUpdateResult<?> updateResult);
}
