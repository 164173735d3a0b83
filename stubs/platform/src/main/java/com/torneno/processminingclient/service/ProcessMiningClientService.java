// Stand-in for the host platform's ProcessMiningClientService: the calls the module makes to the Process Mining server.
package com.torneno.processminingclient.service;

import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ApiLogsCsvCaseAttributesEventSemanticsPostRequest1;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response;
import com.torneno.processminingclient.generated.model.ApiV4LogsLogIdAsyncReplaceLogPostRequest;
import com.torneno.processminingclient.generated.model.ImportJobReport;
import com.torneno.processminingclient.generated.model.Log;
import com.torneno.processminingclient.generated.model.UploadCredentialsResponse;
import com.torneno.processminingclient.result.ProcessMiningLog;
import com.torneno.processminingclient.result.SendLogResult;

import java.util.List;

public interface ProcessMiningClientService {
  UploadCredentialsResponse getUploadCredentials(ProcessMiningCredential credential)
      throws ProcessMiningClientException;

  /** The request is a generated create request or a legacy multipart request. */
  SendLogResult createLog(ProcessMiningCredential credential, Object request)
      throws ProcessMiningClientException;

  /** Returns the id of the import job. */
  String createLogAsync(
      ProcessMiningCredential credential, ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 request)
      throws ProcessMiningClientException;

  SendLogResult updateLog(ProcessMiningCredential credential, String logId, Object request)
      throws ProcessMiningClientException;

  /** Returns the id of the import job. */
  String updateLogAsync(
      ProcessMiningCredential credential, String logId, ApiV4LogsLogIdAsyncReplaceLogPostRequest request)
      throws ProcessMiningClientException;

  Log getLog(ProcessMiningCredential credential, String logId, boolean withStatistics)
      throws ProcessMiningClientException;

  ApiV3LogsLogIdThorGet200Response getThorStatus(ProcessMiningCredential credential, String logId)
      throws ProcessMiningClientException;

  void startThorWarmupAndSetOptionalInactivityTimeout(
      ProcessMiningCredential credential, String logId, Integer inactivityTimeoutMinutesOrNull)
      throws ProcessMiningClientException;

  void deleteLog(ProcessMiningCredential credential, String logId) throws ProcessMiningClientException;

  void patchLogData(
      ProcessMiningCredential credential, String logId, String name, String description, String timeZone)
      throws ProcessMiningClientException;

  ImportJobReport getAsyncUploadLogJobStatus(ProcessMiningCredential credential, String jobId)
      throws ProcessMiningClientException;

  void shareLog(ProcessMiningCredential credential, String logId) throws ProcessMiningClientException;

  List<ProcessMiningLog> getAllLogs(ProcessMiningCredential credential, boolean withStatistics)
      throws ProcessMiningClientException;
}
