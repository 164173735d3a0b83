/*
 * Writes one CSV audit row when a mining process role map changes. logUpdate drops updates that
 * should not be recorded, renders the old and new role maps with a single formatter, and hands
 * five values to a log4j logger. The nested layout gives the matching header and is set to add the
 * leading Timestamp column itself.
 */
package com.torneno.miningdatasync.logging;

import com.torneno.common.logging.CsvLayout;
import com.torneno.security.changelog.RoleMapStringFormatterProvider;
import com.torneno.security.changelog.RoleMapUpdateResult;
import com.torneno.security.changelog.StringFormatter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;

public class MiningProcessSecurityAuditLog {
    public static final String LOGGER_NAME = "com.appian.audit.miningProcessRolemap";
    public static final String TIMESTAMP = "Timestamp";
    public static final String USERNAME = "Username";
    public static final String OBJECT_NAME = "Name";
    public static final String OBJECT_UUID = "UUID";
    public static final String PREVIOUS_VALUE = "Previous Rolemap";
    public static final String NEW_VALUE = "New Rolemap";
    private static final Logger SECURITY_AUDIT_LOG = Logger.getLogger(LOGGER_NAME);
    /**
     * Header names in row order. Timestamp comes first and is not in the logged list, so the other
     * five must keep the same order as the values built in logUpdate.
     */
    private static final List<String> FIELD_NAMES = ImmutableList.of(
            TIMESTAMP,
            USERNAME,
            OBJECT_NAME,
            OBJECT_UUID,
            PREVIOUS_VALUE,
            NEW_VALUE
    );
    private final RoleMapStringFormatterProvider stringFormatterProvider;

    public MiningProcessSecurityAuditLog(RoleMapStringFormatterProvider stringFormatterProvider) {
        this.stringFormatterProvider = stringFormatterProvider;
    }

    private boolean isLogEnabled() {

        return SECURITY_AUDIT_LOG.isInfoEnabled();
    }

    public void logUpdate(RoleMapUpdateResult<?> updateResult) {

        // Nothing is formatted unless INFO is enabled, and updates flagged as system ones are
        // never audited.
        if (!isLogEnabled() || updateResult.isSystem()) {
            return;
        }

        // An update with no previous role map, or one that reports no change, leaves no row.
        if (updateResult.getPreviousRoleMap() == null || !updateResult.hasUpdated()) {
            return;
        }

        String user = updateResult.getUser();
        String objectName = updateResult.getName();
        String objectUuid = updateResult.getObjectUuid();

        // One formatter, picked from the new role map, renders both maps, so the previous and new
        // columns are formatted the same way.
        StringFormatter stringFormatter = stringFormatterProvider.getRoleMapStringFormatter(updateResult.newRoleMap);
        String previousRoleMapString = updateResult.getPreviousRoleMapString(stringFormatter);
        String newRoleMapString = updateResult.getNewRoleMapString(stringFormatter);

        SECURITY_AUDIT_LOG.info(Lists.newArrayList(
                user,
                objectName,
                objectUuid,
                previousRoleMapString,
                newRoleMapString
        ));
    }

    public static class MiningProcessSecurityAuditLogLayout extends CsvLayout {
        public MiningProcessSecurityAuditLogLayout() {
            setColumnNamesList(FIELD_NAMES);
            setAddTimestamp(true);
        }
    }

}
