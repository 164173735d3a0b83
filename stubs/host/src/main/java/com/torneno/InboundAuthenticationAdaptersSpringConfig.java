// Stand-in for the host's inbound-authentication adapters configuration: the project imports it but needs no bean from it.
package com.torneno;

import org.springframework.context.annotation.Configuration;

@Configuration
public class InboundAuthenticationAdaptersSpringConfig {
}
