// Stand-in for the host platform's TokenFamilyEncryptionServiceAdapterSpringConfig: empty, the module uses none of its beans.
package com.torneno.oauth.inbound.authserver;

import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenFamilyEncryptionServiceAdapterSpringConfig {}
