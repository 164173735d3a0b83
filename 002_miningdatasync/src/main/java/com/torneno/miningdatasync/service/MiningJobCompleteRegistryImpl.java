/*
 * Passes a completed mining job's post-update info to each injected observer, in list order. A
 * failure in one observer is logged with the observer's class name and the mining process id, and
 * it does not stop the observers after it.
 */
package com.torneno.miningdatasync.service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningJobCompleteRegistryImpl implements MiningJobCompleteRegistry {
    private static final Logger LOG = LoggerFactory.getLogger(MiningJobCompleteRegistryImpl.class);

    private final List<MiningJobObserver> observers;

    public MiningJobCompleteRegistryImpl(List<MiningJobObserver> observers) {
        this.observers = observers;
    }

    @Override
    public void performAllPostActions(MiningJobPostUpdateInfo miningJobInfo)  {
        observers.forEach(observer -> {
            // Only Exception is caught, so an Error thrown by an observer still ends the loop and
            // reaches the caller.
            try {
                observer.performPostAction(miningJobInfo);
            }
            catch (Exception e) {
                String message = String.format("Failed to perform postAction for %s with miningProcessId %d",
                        observer.getClass().getSimpleName(), miningJobInfo.getMiningProcess().getId());
                LOG.error(message, e);
            }
        });
    }
}
