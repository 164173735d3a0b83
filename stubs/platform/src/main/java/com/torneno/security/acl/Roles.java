// Stand-in for the host platform's Roles: the role constants (the host seeds one row per constant).
package com.torneno.security.acl;

public final class Roles {

  public static final Role MINING_PROCESS_ANALYST = new Role(1L, "MINING_PROCESS_ANALYST");
  public static final Role MINING_PROCESS_VIEWER = new Role(2L, "MINING_PROCESS_VIEWER");
  public static final Role RECORD_TYPE_DATA_STEWARD = new Role(3L, "RECORD_TYPE_DATA_STEWARD");
  public static final Role RECORD_TYPE_PROD_DATA_STEWARD = new Role(4L, "RECORD_TYPE_PROD_DATA_STEWARD");

  private Roles() {
  }
}
