/*
 * Polls a process mining log's status until it reports UP or until the maximum polling duration
 * has passed. Each round gets a new credential, asks the client service for the status, returns on
 * UP, and otherwise sleeps for the poll interval. Client errors are logged and rethrown. A timeout
 * or an interrupt ends in ColdStartTimeoutExceededException.
 */
package com.torneno.miningdatasync.utils;

import com.torneno.miningdatasync.error.ColdStartTimeoutExceededException;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response;
import com.torneno.processminingclient.service.ProcessMiningClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColdStartHelperImpl implements ColdStartHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(ColdStartHelperImpl.class);

  private final ProcessMiningClientService pmClientService;
  private final ProcessMiningCredentialFactory processMiningCredentialsFactory;

  public ColdStartHelperImpl(
      ProcessMiningClientService pmClientService,
      ProcessMiningCredentialFactory credentialFactory) {
    this.pmClientService = pmClientService;
    this.processMiningCredentialsFactory = credentialFactory;
  }

  @Override
  public void pollLogForWarmInstance(String logId, long pollIntervalMs, long maxPollingDurationMs)
      throws ColdStartTimeoutExceededException, ProcessMiningClientException {
    // Elapsed time is checked only after each sleep, so at least one poll happens. With an
    // interval of 2000 ms and a maximum of 5000 ms, polls run near 0, 2 and 4 s, and the loop
    // exits after the sleep that ends near 6 s.
    long start = System.currentTimeMillis();

    do {
      try {
        // A credential is requested on every poll rather than once before the loop.
        ProcessMiningCredential credentials =
            processMiningCredentialsFactory.getProcessMiningCredential();
        ApiV3LogsLogIdThorGet200Response response = pmClientService.getThorStatus(credentials, logId);

        boolean isWarm = ApiV3LogsLogIdThorGet200Response.StatusEnum.UP.equals(response.getStatus());
        if (isWarm) {
          return;
        }

        Thread.sleep(pollIntervalMs);
      } catch (InterruptedException interruptEx) {
        // An interrupt stops the polling and keeps the thread's interrupt flag.
        LOGGER.error("Sleeping thread for polling interrupted", interruptEx);
        Thread.currentThread().interrupt();
        // Leaving the loop falls through to the timeout exception below, so an interrupted poll is
        // also reported as a timeout.
        break;
      } catch (ProcessMiningClientException pmClientEx) {
        LOGGER.error("Error communicating with process mining", pmClientEx);
        throw pmClientEx;
      }
    } while ((System.currentTimeMillis() - start) < maxPollingDurationMs);
    // The duration is shown in seconds with three decimals, for example 90000 ms gives "90.000s".
    throw new ColdStartTimeoutExceededException(
        String.format(
            "Log still not warm after max duration %.3fs",
            maxPollingDurationMs / 1000.0));
  }
}
