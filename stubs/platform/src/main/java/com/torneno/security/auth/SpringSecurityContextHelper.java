// Stand-in for the host platform's SpringSecurityContextHelper: holds the thread's current user and switches it.
package com.torneno.security.auth;

import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Supplier;

public final class SpringSecurityContextHelper {

  // Host class that installs the user directory when it is loaded.
  private static final String HOST_USER_DIRECTORY = "com.torneno.security.user.HostUsers";

  private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<>();
  private static volatile Function<String, SecurityContext> userDirectory;

  private SpringSecurityContextHelper() {
  }

  // Called by the host user directory: username -> security context.
  public static void setUserDirectory(Function<String, SecurityContext> directory) {
    userDirectory = directory;
  }

  // The thread's current context, or null.
  public static SecurityContext current() {
    return CURRENT.get();
  }

  // Runs the supplier as the named user of the host user directory, then restores the previous context.
  public static <T> T runAs(String username, Supplier<T> supplier) {
    return call(directory().apply(username), supplier::get);
  }

  // Runs the callable with the given context, then restores the previous one; rethrows unchanged.
  public static <T> T call(SecurityContext context, Callable<T> callable) {
    SecurityContext previous = CURRENT.get();
    CURRENT.set(context);
    try {
      return callable.call();
    } catch (Exception e) {
      throw SpringSecurityContextHelper.<RuntimeException>sneaky(e);
    } finally {
      if (previous == null) {
        CURRENT.remove();
      } else {
        CURRENT.set(previous);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Exception> E sneaky(Exception e) throws E {
    throw (E) e;
  }

  private static Function<String, SecurityContext> directory() {
    if (userDirectory == null) {
      try {
        Class.forName(HOST_USER_DIRECTORY);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("No user directory", e);
      }
    }
    return userDirectory;
  }
}
