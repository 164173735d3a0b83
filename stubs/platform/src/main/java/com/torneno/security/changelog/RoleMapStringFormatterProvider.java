// Stand-in for the host platform's RoleMapStringFormatterProvider: picks the formatter for a role map.
package com.torneno.security.changelog;

import com.torneno.security.acl.RoleMap;

public interface RoleMapStringFormatterProvider {

  StringFormatter getRoleMapStringFormatter(RoleMap roleMap);
}
