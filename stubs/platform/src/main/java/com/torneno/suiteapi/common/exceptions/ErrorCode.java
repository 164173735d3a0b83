// Stand-in for the host platform's ErrorCode constants: each has a code string and an English message template.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianErrorCode;

import java.util.Locale;

public enum ErrorCode implements AppianErrorCode {
  MINING_PROCESS_GENERIC_CREATE_FAILURE("APNX-1-4579-001", "The process could not be created."),
  MINING_PROCESS_GENERIC_UPDATE_FAILURE("APNX-1-4579-002", "The process could not be updated."),
  MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES("APNX-1-4579-003",
      "The process {0} does not exist or you do not have sufficient privileges to access it."),
  MINING_PROCESS_NOT_DATA_STEWARD_INSUFFICIENT_PRIVILEGES("APNX-1-4579-004",
      "You must be a data steward of the record types of the process {0} to perform this action."),
  MINING_PROCESS_FAILED_TO_DELETE_PROCESS("APNX-1-4579-005", "The process could not be deleted."),
  MINING_PROCESS_FAILED_TO_UPDATE_PROCESS_PROPERTIES("APNX-1-4579-006",
      "The name and description of the process could not be updated."),
  MINING_PROCESS_FAILED_TO_UPDATE_INACTIVITY_TIMEOUT("APNX-1-4579-007",
      "The inactivity timeout of the process could not be updated."),
  MINING_PROCESS_MISSING_RECORD_FIELDS("APNX-1-4579-008", "The record field {0} no longer exists."),
  MINING_PROCESS_MISSING_RELATED_RECORD_TYPE("APNX-1-4579-009", "A related record type of the process no longer exists."),
  MINING_PROCESS_MISSING_NON_CASE_TO_EVENT_RELATIONSHIP("APNX-1-4579-010",
      "A relationship used by the process no longer exists."),
  MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP("APNX-1-4579-011",
      "The case record type {0} has no relationship to the event record type {1}."),
  MINING_PROCESS_MISSING_REQUIRED_SEMANTIC("APNX-1-4579-012",
      "The process must have a case ID, an activity and a start or end time field."),
  MINING_PROCESS_BAD_SEMANTIC_MAPPINGS("APNX-1-4579-013", "These fields have a semantic their type does not allow: {0}."),
  MINING_PROCESS_DUPLICATE_FIELD_NAMES("APNX-1-4579-014", "These field names are used more than once: {0}."),
  MINING_PROCESS_TOO_MANY_CASE_TO_EVENT_RELATIONSHIPS("APNX-1-4579-015",
      "The case record type {0} has more than one relationship to the event record type {1}."),
  MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA("APNX-1-4579-016",
      "The process could not be synced because the record type has no data."),
  MINING_PROCESS_RESERVED_FIELD_NAME("APNX-1-4579-017", "The process {0} uses a reserved field name."),
  MINING_PROCESS_BROKEN_ANALYST_CUSTOM_FIELD("APNX-1-4579-018", "An analyst custom field of the process is not valid."),
  MINING_PROCESS_BROKEN_PROCESS_FILTER("APNX-1-4579-019", "A filter of the process is not valid."),
  MINING_PROCESS_POLLING_TIMEOUT_FAILURE("APNX-1-4579-020",
      "The process could not be synced within {0} hour(s)."),
  PERSISTED_NOT_FOUND("APNX-1-4579-021", "The object {0} was not found."),
  PROCESS_MINING_BAD_ADMIN_CONFIG("APNX-1-4579-022", "The process mining settings of the environment are not valid."),
  PROCESS_MINING_FAILED_TO_COMMUNICATE_TO_SERVER("APNX-1-4579-023", "The process mining server could not be reached."),
  PROCESS_MINING_NO_INSTANCE_URL("APNX-1-4579-024", "No process mining server URL is configured."),
  MINING_PROCESS_WRONG_CASE_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP("APNX-1-4579-025",
      "The relationship from the case record type {0} to the event record type {1} does not use the case ID field."),
  MINING_PROCESS_WRONG_EVENT_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP("APNX-1-4579-026",
      "The relationship from the case record type {0} to the event record type {1} does not use the case ID field of the events.");

  private final String code;
  private final String template;

  ErrorCode(String code, String template) {
    this.code = code;
    this.template = template;
  }

  public String getCode() {
    return code;
  }

  @Override
  public String getMessage(LocaleFormatter formatter, Object... args) {
    return formatter.format(template, args);
  }

  /** The text an exception with this code carries: the code, then the US English message. */
  String exceptionMessage(Object[] args) {
    return this + ": " + getMessage(new LocaleFormatter(Locale.US), args == null ? new Object[0] : args);
  }

  /** The code string, e.g. "APNX-1-4579-016"; AppianErrorCode.toErrorCode maps it back. */
  @Override
  public String toString() {
    return code;
  }
}
