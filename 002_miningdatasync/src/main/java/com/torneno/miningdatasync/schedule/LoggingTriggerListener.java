/*
 * Quartz trigger listener that only logs, recording fired and completed events at debug and
 * misfires at warn, each with the trigger key, and it lets every job run.
 */
package com.torneno.miningdatasync.schedule;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs every trigger event; never vetoes a job.
 */
public class LoggingTriggerListener implements TriggerListener {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingTriggerListener.class);

    private final String name;

    public LoggingTriggerListener(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // Quartz tells listeners apart by this name, so it is returned exactly as given to the
        // constructor.
        return name;
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        LOG.debug("Trigger fired: {}", trigger.getKey());
    }

    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        // Always false, so this listener never stops a fired trigger from running its job.
        return false;
    }

    @Override
    public void triggerMisfired(Trigger trigger) {
        // Logged at warn rather than debug because a misfire means a scheduled run did not start
        // on time.
        LOG.warn("Trigger misfired: {}", trigger.getKey());
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context, Trigger.CompletedExecutionInstruction triggerInstructionCode) {
        // The instruction code shows what Quartz will do with the trigger after this run.
        LOG.debug("Trigger complete: {}, instruction: {}", trigger.getKey(), triggerInstructionCode);
    }
}
