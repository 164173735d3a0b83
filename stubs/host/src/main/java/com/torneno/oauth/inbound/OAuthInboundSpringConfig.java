// Stand-in for the host platform's OAuthInboundSpringConfig: the Process Mining front-end OAuth client settings.
package com.torneno.oauth.inbound;

import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;

import java.net.URI;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OAuthInboundSpringConfig {
  /** Opted in; the redirect URI only builds log URLs (never called); the audience names region us-east-1. */
  @Bean
  public ProcessMiningFrontEndClientConfig processMiningFrontEndClientConfig() {
    return new ProcessMiningFrontEndClientConfig(
        true, URI.create("https://pm.example.com/oauth/callback"), "pm.example.us-east-1");
  }
}
