// Stand-in for the host's inbound-authentication configuration: the project imports it but needs no bean from it.
package com.torneno.security;

import org.springframework.context.annotation.Configuration;

@Configuration
public class InboundAuthenticationJavaSpringConfig {
}
