// Stand-in for the host platform's ProcessMiningFrontEndClientConfig: the OAuth client settings of Process Mining.
package com.torneno.oauth.inbound.authserver.clients.pm;

import java.net.URI;

public class ProcessMiningFrontEndClientConfig {
  private final boolean customerOptedIntoUnifiedMining;
  private final URI registeredRedirectUri;
  private final String audience;

  public ProcessMiningFrontEndClientConfig(
      boolean customerOptedIntoUnifiedMining, URI registeredRedirectUri, String audience) {
    this.customerOptedIntoUnifiedMining = customerOptedIntoUnifiedMining;
    this.registeredRedirectUri = registeredRedirectUri;
    this.audience = audience;
  }

  public boolean isCustomerOptedIntoUnifiedMining() {
    return customerOptedIntoUnifiedMining;
  }

  public URI getRegisteredRedirectUri() {
    return registeredRedirectUri;
  }

  /** Ends with ".<aws-region>", the region of the upload bucket. */
  public String getAudience() {
    return audience;
  }
}
