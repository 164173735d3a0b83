// Stand-in for the host's security-audit configuration: renders role maps as text.
package com.torneno.security.changelog;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecurityAuditSpringConfig {

  @Bean
  public RoleMapStringFormatterProvider roleMapStringFormatterProvider() {
    return roleMap -> value -> value == null ? "" : value.toString();
  }
}
