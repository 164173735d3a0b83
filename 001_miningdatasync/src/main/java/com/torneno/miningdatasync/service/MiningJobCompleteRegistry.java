/*
 * Entry point that runs a finished mining job's post-completion actions.
 */
package com.torneno.miningdatasync.service;

public interface MiningJobCompleteRegistry {
    void performAllPostActions(MiningJobPostUpdateInfo miningJobPostUpdateInfo);
}
