/*
 * Decides whether a user is a data steward of a record type by reading that record type's role map
 * with admin rights. It then checks the user name and group ids against the data steward and prod
 * data steward entries. The public methods first work out who the user is and which group ids they
 * hold, using either the current security context or a named user via
 * SpringSecurityContextHelper.runAs, and then pass these to the private overloads. The UUID
 * overload resolves the record type id and delegates to the id overload. Group ids are converted
 * from RDBMS ids to K ids before any role check.
 */
package com.torneno.miningdatasync.data;

import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.Ref;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DataStewardAccessValidatorImpl implements DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> {

    private final SecurityEscalator securityEscalator;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final SecurityContextProvider scp;
    private final KdbRdbmsIdBinder kdbRdbmsIdBinder;

    public DataStewardAccessValidatorImpl(
            SecurityEscalator securityEscalator,
            RecordTypeDefinitionService recordTypeDefinitionService,
            SecurityContextProvider scp,
            KdbRdbmsIdBinder kdbRdbmsIdBinder) {
        this.securityEscalator = securityEscalator;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.scp = scp;
        this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
    }

    @Override
    public boolean isCurrentUserDataStewardOfRecordType(String recordUuid) {
        // The user name and the group ids both come from scp.get(), so they describe the same
        // user.
        String username = scp.get().getUserRef().getUsername();
        Set<Long> memberGroupIds = getMemberGroupIds();

        return isUserDataStewardOfRecordType(recordUuid, username, memberGroupIds);
    }

    @Override
    public boolean isCurrentUserDataStewardOfRecordType(Long recordTypeId) {
        return isUserDataStewardOfRecordType(recordTypeId, scp.get().getUserRef().getUsername(), getMemberGroupIds());
    }

    @Override
    public SupportsReadOnlyReplicatedRecordType getRecordTypeForDataSteward(String recordTypeUuid) {
        // The definition is read under admin rights, whatever rights the caller holds on the
        // record type.
        return securityEscalator.runAsAdmin(() -> recordTypeDefinitionService.getByUuid_readOnly(recordTypeUuid));
    }

    @Override
    public boolean isSelectedUserDataStewardOfRecordType(String username, String recordUuid) {
        // The group ids are collected while running as the named user, so getMemberGroupIds reads
        // that user's context and not the caller's. The user name itself is passed on as given.
        Set<Long> memberGroupIds = SpringSecurityContextHelper.runAs(username, this::getMemberGroupIds);

        return isUserDataStewardOfRecordType(recordUuid, username, memberGroupIds);
    }

    private Set<Long> getMemberGroupIds() {
        // Map the current user's member groups from RDBMS ids to K ids
        SecurityContext securityContext = scp.get();
        final Map<Long, GroupRef> kGroupIds = kdbRdbmsIdBinder.fromRdbmsGroupRefToK(securityContext.getMemberGroupRefs());

        // Only the ids of the map's values are kept and the keys are dropped. The result is a set,
        // so a group id that appears twice is kept once.
        return kGroupIds.values().stream().map(Ref::getId).collect(Collectors.toSet());
    }
     private boolean isUserDataStewardOfRecordType(String recordUuid, String username, Set<Long> memberGroupIds) {
        // The UUID is used only to find the record type id under admin rights. The steward check
        // itself is done by the id overload.
        final Long recordTypeId = securityEscalator.runAsAdmin(() ->
                recordTypeDefinitionService.getByUuid_readOnly(recordUuid).getId());
        return isUserDataStewardOfRecordType(recordTypeId, username, memberGroupIds);
    }

    private boolean isUserDataStewardOfRecordType(Long recordTypeId, String username, Set<Long> memberGroupIds) {
        // The role map is read under admin rights, independent of the caller's own rights on the
        // record type.
        final RoleMap recordTypeDefinitionRoleMap = securityEscalator.runAsAdmin(() ->
                recordTypeDefinitionService.getRoleMapWithProdDataSteward(recordTypeId));

        Map<Role, RoleMapEntry> rmEntriesByRole = recordTypeDefinitionRoleMap.getEntriesByRole();
        // Either role may be missing from the map, so each entry is null-checked. A missing entry
        // grants nothing.
        RoleMapEntry dsRmEntry = rmEntriesByRole.get(Roles.RECORD_TYPE_DATA_STEWARD);
        RoleMapEntry pdsRmEntry = rmEntriesByRole.get(Roles.RECORD_TYPE_PROD_DATA_STEWARD);

        // Passing either role is enough. If neither entry exists, or hasPermissionInRole is false
        // for both, the result is false.
        if ((dsRmEntry != null && dsRmEntry.hasPermissionInRole(username, memberGroupIds))
                || (pdsRmEntry != null && pdsRmEntry.hasPermissionInRole(username, memberGroupIds))) {
            return true;
        }

        return false;
    }
}
