// Stand-in for the host platform's SecurityEscalator: runs a callable as the administrator.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public interface SecurityEscalator {

  // Declares no checked exception; whatever the callable throws is rethrown unchanged.
  <T> T runAsAdmin(Callable<T> callable);

  <T> T runAsAdminWithException(Callable<T> callable) throws Exception;
}
