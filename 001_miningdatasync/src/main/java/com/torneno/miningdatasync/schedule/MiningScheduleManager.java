package com.torneno.miningdatasync.schedule;

/**
 * Creates and removes the jobs that push a process's event log into the process mining client.
 */
public interface MiningScheduleManager {
    /**
     * Delete the event log job of the given process.
     *
     * @param processID - ID of the process
     */
    boolean deleteEventLogJob(Long processID);

    /**
     * Create a job that will load the event log into the process mining client.
     * @param processId - ID of the process
     * @param eventLogName - Name of the published event log that will be created
     */
    void loadEventLogIntoMining(Long processId, String eventLogName);

    /**
     * Create a scheduled trigger to load data into the process mining job periodically.
     * @param processId - ID of the process
     * @param schedule - Schedule telling when to run the job
     */
    void scheduleRecurringUpload(Long processId, MiningSyncSchedule schedule);
}
