// Stand-in for the host platform's SecurityContextProvider: the security context of the current thread.
package com.torneno.security.auth;

public interface SecurityContextProvider {

  SecurityContext get();
}
