// Stand-in for the host's persistence configuration: the project imports it but needs no bean from it.
package com.torneno.common.persistence;

import org.springframework.context.annotation.Configuration;

@Configuration
public class PersistenceSpringConfig {
}
