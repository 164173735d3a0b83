// Stand-in for the host's security-context configuration: the current-user provider and the escalator.
package com.torneno.security.auth;

import com.torneno.security.user.HostUsers;

import java.util.concurrent.Callable;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecurityContextHelperSpringConfig {

  // The context set on this thread by SpringSecurityContextHelper.runAs or the escalator; none is an error.
  @Bean
  public SecurityContextProvider securityContextProvider() {
    return () -> {
      SecurityContext current = SpringSecurityContextHelper.current();
      if (current == null) {
        throw new IllegalStateException("No user on thread " + Thread.currentThread().getName()
            + "; use SpringSecurityContextHelper.runAs or SecurityEscalator");
      }
      return current;
    };
  }

  @Bean
  public SecurityEscalator securityEscalator() {
    return new SecurityEscalator() {
      @Override
      public <T> T runAsAdmin(Callable<T> callable) {
        return SpringSecurityContextHelper.call(HostUsers.contextFor(HostUsers.ADMINISTRATOR), callable);
      }

      @Override
      public <T> T runAsAdminWithException(Callable<T> callable) throws Exception {
        return runAsAdmin(callable);
      }
    };
  }
}
