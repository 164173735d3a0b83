// Stand-in for the host platform's SystemRole: system-wide roles named in authorization annotations.
package com.torneno.security.authz;

public enum SystemRole {
  APP_USER
}
