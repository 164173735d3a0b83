// Stand-in for the host platform's ProcessMiningCredential: an opaque credential for Process Mining calls.
package com.torneno.processminingclient;

public class ProcessMiningCredential {}
