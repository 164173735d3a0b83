package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * Interface for making calls to the Process Mining API.
 */
public interface ProcessMiningApiService
{
    /**
     * Creates a new event log in Process Mining from the provided data
     * @param eventData the data containing events to add to the event log
     * @param caseData the data containing cases to add to the event log
     * @param description the description for the event log
     * @return details for the event log just created
     * @throws AppianException
     */
    ProcessMiningLogDetails createEventLog(MiningDataProvider eventData, MiningDataProvider caseData, String description) throws AppianException;

    /**
     * Updates an existing event log in Process Mining with the provided eventData and caseData
     * @param eventLogId the id of the event log to update
     * @param eventData the data containing events to add to the event log
     * @param caseData the data containing cases to add to the event log
     * @param description the description for the event log
     * @return details for the updated event log
     * @throws AppianException
     */
    ProcessMiningLogDetails updateEventLog(String eventLogId, MiningDataProvider eventData, MiningDataProvider caseData, String description) throws AppianException;

    /**
     * Sets the event log name and description
     * @param eventLogId the id of log to update
     * @param name the updated name
     * @param description the updated description
     * @throws AppianException
     */
    void setLogNameAndDescription(String eventLogId, String name, String description) throws AppianException;

}
