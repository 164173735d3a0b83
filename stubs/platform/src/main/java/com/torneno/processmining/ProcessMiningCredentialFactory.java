// Stand-in for the host platform's ProcessMiningCredentialFactory: hands out the credential for Process Mining calls.
package com.torneno.processmining;

import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;

public interface ProcessMiningCredentialFactory {
  ProcessMiningCredential getProcessMiningCredential() throws ProcessMiningClientException;
}
