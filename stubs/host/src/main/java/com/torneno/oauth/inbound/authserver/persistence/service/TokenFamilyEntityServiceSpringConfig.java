// Stand-in for the host platform's TokenFamilyEntityServiceSpringConfig: empty, the module uses none of its beans.
package com.torneno.oauth.inbound.authserver.persistence.service;

import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenFamilyEntityServiceSpringConfig {}
