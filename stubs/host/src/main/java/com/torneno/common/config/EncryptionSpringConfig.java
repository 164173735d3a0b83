// Stand-in for the host's encryption configuration: the project imports it but needs no bean from it.
package com.torneno.common.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class EncryptionSpringConfig {
}
