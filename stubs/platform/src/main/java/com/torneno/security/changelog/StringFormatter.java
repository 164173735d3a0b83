// Stand-in for the host platform's StringFormatter: renders a role map as text for audit logs.
package com.torneno.security.changelog;

import com.torneno.security.acl.RoleMap;

public interface StringFormatter {

  String format(RoleMap roleMap);
}
