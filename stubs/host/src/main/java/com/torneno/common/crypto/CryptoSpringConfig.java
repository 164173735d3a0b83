// Stand-in for the host's crypto configuration: the project imports it but needs no bean from it.
package com.torneno.common.crypto;

import org.springframework.context.annotation.Configuration;

@Configuration
public class CryptoSpringConfig {
}
