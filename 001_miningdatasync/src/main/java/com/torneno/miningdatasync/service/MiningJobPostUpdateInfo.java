/*
 * Immutable snapshot of a finished mining job's context, handed to post-completion actions: the
 * process, its event provider, whether the job created the event log, the serialized custom field
 * request, who started the job and when. Instances come only from a
 * MiningJobPostUpdateInfoBuilder, whose fields the constructor copies once. Fields never set on
 * the builder stay null, or false for the creation flag, so consumers must allow for those
 * defaults.
 */
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;

import java.util.Date;

public class MiningJobPostUpdateInfo {
    private final MiningProcessProvider eventMiningProcessProvider;
    private final MiningProcess miningProcess;
    private final boolean isEventLogCreation;
    private final String customFieldRequestSerialized;
    private final String initiatorUserUuid;
    private final Date jobStartDate;

    /**
     * Each field is read from the builder once, so later builder changes do not affect this
     * instance; the Date object itself is shared with the builder, not copied.
     */
    public MiningJobPostUpdateInfo(MiningJobPostUpdateInfoBuilder miningJobPostUpdateInfoBuilder) {
        this.customFieldRequestSerialized = miningJobPostUpdateInfoBuilder.customFieldRequestSerialized;
        this.eventMiningProcessProvider = miningJobPostUpdateInfoBuilder.eventMiningProcessProvider;
        this.miningProcess = miningJobPostUpdateInfoBuilder.miningProcess;
        this.isEventLogCreation = miningJobPostUpdateInfoBuilder.isEventLogCreation;
        this.initiatorUserUuid = miningJobPostUpdateInfoBuilder.initiatorUserUuid;
        this.jobStartDate = miningJobPostUpdateInfoBuilder.jobStartDate;
    }

    public String getCustomFieldRequestSerialized() {
        return customFieldRequestSerialized;
    }

    public MiningProcessProvider getEventMiningProcessProvider() {
        return eventMiningProcessProvider;
    }

    public MiningProcess getMiningProcess() {
        return miningProcess;
    }

    public boolean isEventLogCreation() {
        return isEventLogCreation;
    }

    public String getInitiatorUserUuid() {
        return initiatorUserUuid;
    }

    public Date getJobStartDate() {
        return jobStartDate;
    }

    /**
     * Only the provider, process and creation flag are printed; the custom field payload,
     * initiator uuid and start date are left out.
     */
    @Override
    public String toString() {
        return "MiningJobPostUpdateInfo{" +
                "eventMiningProcessProvider=" + eventMiningProcessProvider +
                ", miningProcess=" + miningProcess +
                ", isEventLogCreation=" + isEventLogCreation +
                '}';
    }

    /**
     * Fluent builder: each setter returns this so calls chain, and build may be called again to
     * make further instances from the same state.
     */
    public static final class MiningJobPostUpdateInfoBuilder {
        private String customFieldRequestSerialized;
        private MiningProcessProvider eventMiningProcessProvider;
        private MiningProcess miningProcess;
        /**
         * Defaults to false, so a builder that never calls isEventLogCreation yields an instance
         * whose isEventLogCreation is false.
         */
        private boolean isEventLogCreation;
        private String initiatorUserUuid;
        private Date jobStartDate;

        public MiningJobPostUpdateInfoBuilder() {
        }

        public MiningJobPostUpdateInfoBuilder setCustomFieldRequestSerialized(String customFieldRequestSerialized) {
            this.customFieldRequestSerialized = customFieldRequestSerialized;
            return this;
        }

        public MiningJobPostUpdateInfoBuilder setEventMiningProcessProvider(MiningProcessProvider eventMiningProcessProvider) {
            this.eventMiningProcessProvider = eventMiningProcessProvider;
            return this;
        }

        public MiningJobPostUpdateInfoBuilder setMiningProcess(MiningProcess miningProcess) {
            this.miningProcess = miningProcess;
            return this;
        }

        public MiningJobPostUpdateInfoBuilder isEventLogCreation(boolean isEventLogCreation) {
            this.isEventLogCreation = isEventLogCreation;
            return this;
        }

        public MiningJobPostUpdateInfoBuilder setInitiatorUserUuid(String initiatorUserUuid) {
            this.initiatorUserUuid = initiatorUserUuid;
            return this;
        }

        public MiningJobPostUpdateInfoBuilder setJobStartDate(Date date) {
            this.jobStartDate = date;
            return this;
        }

        /**
         * No field is checked here, so a build with no setters called gives an instance with
         * all-null references.
         */
        public MiningJobPostUpdateInfo build() {
            return new MiningJobPostUpdateInfo(this);
        }
    }
}
