/*
 * Immutable holder for the relative paths of the event and case CSV uploads, built through a
 * fluent Builder. Either path stays null if its builder setter is never called.
 */
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcessProvider;

public final class S3MiningUploadResult {
    private final String eventCsvRelativePath;
    private final String caseCsvRelativePath;

    private S3MiningUploadResult(Builder builder) {
        this.eventCsvRelativePath = builder.eventCsvRelativePath;
        this.caseCsvRelativePath = builder.caseCsvRelativePath;
    }

    public String getEventCsvRelativePath() {
        return eventCsvRelativePath;
    }

    public String getCaseCsvRelativePath() {
        return caseCsvRelativePath;
    }

    /**
     * CASE maps to the case path and EVENT to the event path. Any other constant throws
     * IllegalStateException, and a null type throws NullPointerException from the switch.
     */
    public String getCsvRelativePathForProviderType(MiningProcessProvider.MiningProcessProviderType providerType) {
        switch (providerType) {
            case CASE:
                return getCaseCsvRelativePath();
            case EVENT:
                return getEventCsvRelativePath();
            default:
                throw new IllegalStateException("Unexpected enum value: " + providerType);
        }
    }

    /**
     * build() copies the current values, so later setter calls on the same builder do not change
     * results already built.
     */
    public static class Builder {
        private String eventCsvRelativePath;
        private String caseCsvRelativePath;

        public Builder eventCsvRelativePath(String eventCsvRelativePath) {
            this.eventCsvRelativePath = eventCsvRelativePath;
            return this;
        }

        public Builder caseCsvRelativePath(String caseCsvRelativePath) {
            this.caseCsvRelativePath = caseCsvRelativePath;
            return this;
        }

        public S3MiningUploadResult build() {
            return new S3MiningUploadResult(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
