package com.torneno.miningdatasync.error;

/**
 * Thrown when the MiningDataProvider did not retrieve any data for a record type.
 */
public class NoDataInProviderException extends RuntimeException {
    private static final String MESSAGE_TEMPLATE = "Mining data provider did not retrieve any data for record type: %s";
    private final String recordTypeUuid;

    public NoDataInProviderException(String recordTypeUuid) {
        // The record type uuid is kept both in the message and in a field, so handlers can read it
        // without parsing the text.
        super(String.format(MESSAGE_TEMPLATE, recordTypeUuid));
        this.recordTypeUuid = recordTypeUuid;
    }

    public String getRecordTypeUuid() {
        return this.recordTypeUuid;
    }
}
