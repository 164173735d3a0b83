package com.torneno.miningdatasync.data;

/**
 * This interface is used to check if a user is a data steward of a record type.
 * It is used to validate that a user has access to view related resources based on their data steward status.
 *
 * @param <T> The type of the record type to check for access.
 */
public interface DataStewardAccessValidator<T> {
    /**
     * Checks if the current user is a data steward of the specified record type.
     * @param recordTypeUuid The UUID of the record type to check.
     * @return True if the user is a data steward of the record type, false otherwise.
     */
    boolean isCurrentUserDataStewardOfRecordType(String recordTypeUuid);

    /**
     * Gets the record type with the specified UUID, looked up as administrator.
     * @param recordTypeUuid The UUID of the record type to get.
     * @return The record type with the specified UUID.
     */
    T getRecordTypeForDataSteward(String recordTypeUuid);

    /**
     * Checks if the current user is a data steward of the specified record type.
     * @param recordTypeId The ID of the record type to check.
     * @return True if the user is a data steward of the record type, false otherwise.
     */
    boolean isCurrentUserDataStewardOfRecordType(Long recordTypeId);

    /**
     * Checks if the specified user is a data steward of the specified record type.
     * @param selectedUsername The username (not the UUID) of the user to check; the check runs as this user.
     * @param recordTypeUuid The UUID of the record type to check.
     * @return True if the user is a data steward of the record type, false otherwise.
     */
    boolean isSelectedUserDataStewardOfRecordType(String selectedUsername, String recordTypeUuid);
}
