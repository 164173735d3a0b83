// Stand-in for the host platform's OAuthServiceAdapterSpringConfig: empty, the module uses none of its beans.
package com.torneno.oauth.inbound;

import org.springframework.context.annotation.Configuration;

@Configuration
public class OAuthServiceAdapterSpringConfig {}
