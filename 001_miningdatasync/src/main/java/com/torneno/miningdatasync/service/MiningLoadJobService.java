package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;

/**
 * Entry points that create or edit mining processes and start their load jobs.
 */
public interface MiningLoadJobService {
    /**
     * Sentinel stored as the external log id while a load is still running, so it must never
     * collide with a real log id.
     */
    String EXTERNAL_LOG_ID_IN_PROGRESS_MARKER = "-1";

    /**
     * Create the mining process entity. This does not create the mining event log.
     *
     * @param abbreviatedProcessName
     * @param processName
     * @param currentProcessLabel
     * @param currentProcessDescription
     * @param caseDataQuery
     * @param eventDataQuery            - Query for the event data of the mining process
     * @param additionalDataQueryNodes  - Additional nodes of interest that are used for additional data in a mining log
     * @param userTimeZone              - Timezone of requester
     * @param userLocale                - Requesters currently saved locale
     * @param customFields
     * @param filters
     * @param schedule
     * @param options
     * @return ID of the created mining process
     */
    Long createMiningProcess(String abbreviatedProcessName,
                             String processName,
                             String currentProcessLabel,
                             String currentProcessDescription,
                             String caseDataQuery,
                             String eventDataQuery,
                             Map<String, List<MiningUserSelectedField>> additionalDataQueryNodes,
                             String userTimeZone,
                             String userLocale,
                             List<AnalystCustomFieldDto> customFields,
                             ImmutableDictionary filters,
                             MiningSyncSchedule schedule,
                             ImmutableDictionary options) throws AppianException, MiningDataProviderException;

    /**
     * Start an initial upload of the mining data.
     */
    void startInitialMiningLoadJob(Long processID, MiningSyncSchedule schedule, String initiatorUserUuid);

    /**
     * Save updated values to process mining entity editable parameters and start a mining load job
     *
     * @param miningProcessId           - ID of process of interest
     * @param abbreviatedProcessName
     * @param processName
     * @param currentProcessLabel
     * @param currentProcessDescription
     * @param eventDataQuery            - Query for the event data of the mining process
     * @param additionalDataQueryNodes  - Additional nodes of interest that are used for additional data in a mining log
     * @param userTimeZone              - Time Zone of user editing mining data
     * @param userLocale                - Locale stored at users' preferences
     * @param customFields              - Contains selected custom fields
     * @param filters
     * @param updateCronSchedule        - Boolean designating if cron trigger job needs to be deleted and rescheduled
     * @param options                   - Allowable options for updating the mining process
     */
    void updateMiningProcessAndStartMiningLoadJob(Long miningProcessId,
                                                  String abbreviatedProcessName,
                                                  String processName,
                                                  String currentProcessLabel,
                                                  String currentProcessDescription,
                                                  String eventDataQuery,
                                                  Map<String, List<MiningUserSelectedField>> additionalDataQueryNodes,
                                                  String userTimeZone,
                                                  String userLocale,
                                                  List<AnalystCustomFieldDto> customFields,
                                                  ImmutableDictionary filters,
                                                  boolean updateCronSchedule,
                                                  ImmutableDictionary options) throws AppianException, MiningDataProviderException;

    /**
     * Start mining load job but don't recreate/remove/edit cron job
     *
     * @throws AppianException
     */
    void startMiningLoadJob(Long miningProcessId) throws AppianException;

    /**
     * Check if provided MiningProcess instance is null, if not, set status to failed
     */
    void setStatusToFailedIfNotNull(MiningProcess miningProcess) throws AppianException;

    /**
     * Replaces the recurring upload trigger of the process with one built from the given schedule.
     */
    void updateRecurringUploadSchedule(Long processId, MiningSyncSchedule schedule);
}
