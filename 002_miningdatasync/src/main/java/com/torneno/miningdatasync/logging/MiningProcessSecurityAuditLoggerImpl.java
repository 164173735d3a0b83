/*
 * Writes one CSV audit record through a dedicated log4j logger whenever a mining process role map
 * actually changes. logUpdate formats the previous and new role maps as strings and passes five
 * values to the logger: user, object name, UUID and the two role map strings.
 * SecurityAuditLoggerLayout is the CSV layout that goes with it. Its column list is FIELD_NAMES
 * and it adds a timestamp itself, so logUpdate never supplies the Timestamp column.
 */
package com.torneno.miningdatasync.logging;

import com.torneno.common.logging.CsvLayout;
import com.torneno.security.changelog.RoleMapStringFormatterProvider;
import com.torneno.security.changelog.RoleMapUpdateResult;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.changelog.StringFormatter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;

public class MiningProcessSecurityAuditLoggerImpl implements SecurityAuditLogger {
    public static final String LOGGER_NAME = "com.appian.audit.miningProcessRolemap";
    public static final String TIMESTAMP = "Timestamp";
    public static final String USERNAME = "Username";
    public static final String OBJECT_NAME = "Name";
    public static final String OBJECT_UUID = "UUID";
    public static final String PREVIOUS_VALUE = "Previous Rolemap";
    public static final String NEW_VALUE = "New Rolemap";
    private static final Logger SECURITY_AUDIT_LOG = Logger.getLogger(LOGGER_NAME);

    private final RoleMapStringFormatterProvider stringFormatterProvider;
    /**
     * The column order has to match the order of values in logUpdate, after a leading Timestamp
     * that the layout fills. Adding a value in logUpdate needs a matching name here in the same
     * position.
     */
    private static final List<String> FIELD_NAMES =
            ImmutableList.of(
                    TIMESTAMP,
                    USERNAME,
                    OBJECT_NAME,
                    OBJECT_UUID,
                    PREVIOUS_VALUE,
                    NEW_VALUE);

    public MiningProcessSecurityAuditLoggerImpl(RoleMapStringFormatterProvider stringFormatterProvider) {
        this.stringFormatterProvider = stringFormatterProvider;
    }
    private boolean isLogEnabled() {
        return SECURITY_AUDIT_LOG.isInfoEnabled();
    }

    @Override
    public void logUpdate(RoleMapUpdateResult<?> updateResult) {
        // Nothing is logged when info logging is off, when the update was made by the system, when
        // there is no previous role map, or when the update changed nothing.
        if (!this.isLogEnabled() || updateResult.isSystem() || updateResult.getPreviousRoleMap() == null || !updateResult.hasUpdated()) {
            return;
        }
        String user = updateResult.getUser();
        String objectName = updateResult.getName();
        String objectUuid = updateResult.getObjectUuid();
        // One formatter, built from the new role map, renders both the previous and the new
        // strings, so the two values are formatted the same way.
        StringFormatter stringFormatter = stringFormatterProvider.getRoleMapStringFormatter(updateResult.newRoleMap);
        String previousRoleMapString = updateResult.getPreviousRoleMapString(stringFormatter);
        String newRoleMapString = updateResult.getNewRoleMapString(stringFormatter);

        // Five values are passed here. With the timestamp the layout adds, they fill the six
        // FIELD_NAMES columns in order.
        SECURITY_AUDIT_LOG.info(Lists.newArrayList(
                user,
                objectName,
                objectUuid,
                previousRoleMapString,
                newRoleMapString));
    }

    public static class SecurityAuditLoggerLayout extends CsvLayout {
        public SecurityAuditLoggerLayout() {
            super();
            // The column names come from the same FIELD_NAMES list the logger's values are ordered
            // by. setAddTimestamp supplies the first column.
            this.setColumnNamesList(FIELD_NAMES);
            this.setAddTimestamp(true);
        }
    }
}
