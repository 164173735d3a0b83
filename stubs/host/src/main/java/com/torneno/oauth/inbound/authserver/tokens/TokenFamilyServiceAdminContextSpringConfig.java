// Stand-in for the host platform's TokenFamilyServiceAdminContextSpringConfig: empty, the module uses none of its beans.
package com.torneno.oauth.inbound.authserver.tokens;

import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenFamilyServiceAdminContextSpringConfig {}
