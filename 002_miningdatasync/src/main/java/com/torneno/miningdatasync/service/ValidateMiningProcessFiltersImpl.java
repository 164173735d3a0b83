/*
 * Checks filter field paths against a record type's fields and relationships and collects the
 * paths that no longer resolve. Both public entry points pull the path strings out of their
 * filters and pass them to the private recursive method, with an empty relationship prefix and a
 * new result set. That method loads the record type and checks plain paths against its source
 * fields and the valid analyst custom fields. It groups paths that go through a relationship by
 * their first segment and recurses into each relationship's target type, so every level adds to
 * the same set. If a record type lookup fails, every path at that level is marked invalid.
 */
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ValidateMiningProcessFiltersImpl implements ValidateMiningProcessFilters {

  private final transient ReplicatedRecordTypeLookup recordTypeLookup;
  // Key of the field path in a filter dictionary
  static final String FIELD_QUERY_INFO_KEY = "fieldQueryInfo";

  public ValidateMiningProcessFiltersImpl(ReplicatedRecordTypeLookup recordTypeLookup) {
    this.recordTypeLookup = recordTypeLookup;
  }

  @Override
  public Set<String> getInvalidFilterFields(
      MiningProcessProviderFilters dataFilters,
      String recordTypeUuid,
      List<AnalystCustomFieldDto> analystCustomFields) {

    Set<String> invalidFields = new HashSet<>();
    // A null filter container means there is nothing to check, so an empty set is returned.
    if (dataFilters == null) {
      return invalidFields;
    }
    List<String> filterFieldPaths = new ArrayList<>();
    List<MiningProcessProviderFilter> miningProcessProviderFilters =
        dataFilters.miningProcessProviderFilters();
    for (MiningProcessProviderFilter dataFilter : miningProcessProviderFilters) {
      filterFieldPaths.add(dataFilter.fieldQueryInfo());
    }

    // An empty relationship path marks the top-level record type, so invalid paths found at this
    // level are reported without a prefix.
    getInvalidFilterFields(filterFieldPaths, recordTypeUuid, "", invalidFields, analystCustomFields);
    return invalidFields;
  }

  public Set<String> getInvalidFilterFields(
      ImmutableDictionary[] dataFilters,
      String recordTypeUuid,
      List<AnalystCustomFieldDto> analystCustomFields) {

    Set<String> invalidFields = new HashSet<>();
    List<String> filterFieldPaths = new ArrayList<>();
    for (ImmutableDictionary dataFilter : dataFilters) {
      filterFieldPaths.add(dataFilter.get(FIELD_QUERY_INFO_KEY).toString());
    }

    getInvalidFilterFields(filterFieldPaths, recordTypeUuid, "", invalidFields, analystCustomFields);
    return invalidFields;
  }

  private void addFieldToRelationshipMap(
      Map<String, List<String>> relationshipsToFieldMap, String fieldPath) {

    // Splits at the first slash only: for "r1/r2/f" the key is "r1" and the rest is "r2/f", which
    // the recursion resolves on r1's target type. The caller passes only paths that contain a
    // slash.
    int indexOfFirstRelationshipSlash = fieldPath.indexOf("/");
    String relationship = fieldPath.substring(0, indexOfFirstRelationshipSlash);
    String restOfFieldPath = fieldPath.substring(indexOfFirstRelationshipSlash + 1);
    if (relationshipsToFieldMap.get(relationship) == null) {
      List<String> fieldList = new ArrayList<>(Arrays.asList(restOfFieldPath));
      relationshipsToFieldMap.put(relationship, fieldList);
    } else {
      relationshipsToFieldMap.get(relationship).add(restOfFieldPath);
    }
  }

  private Set<String> getRecordTypeSourceFieldUuids(
      SupportsReadOnlyReplicatedRecordType recordType) {
    // Collects the UUIDs of both source fields and custom fields, so a plain path naming either
    // kind counts as valid.
    return recordType.getSourceConfiguration().getSourceAndCustomFieldsReadOnly().stream()
        .map(ReadOnlyRecordSourceField::getUuid)
        .collect(Collectors.toSet());
  }

  private Map<String, ReadOnlyRecordRelationship> getRecordTypeRelationships(
      SupportsReadOnlyReplicatedRecordType recordType) {
    // Keyed by relationship UUID so that the first segment of a path can be looked up directly;
    // Collectors.toMap throws if two relationships share a UUID.
    return recordType.getRecordRelationshipCfgsReadOnly().stream()
        .collect(
            Collectors.toMap(ReadOnlyRecordRelationship::getUuid, Function.identity()));
  }

  private void getInvalidFilterFields(
      List<String> filterFieldPaths,
      String recordTypeUuid,
      String relationshipPath,
      Set<String> invalidFields,
      List<AnalystCustomFieldDto> analystCustomFields) {

    // Turns the accumulated path into a prefix for reporting, for example "" at the top level and
    // "r1/" one level down.
    String relationshipPrepend = relationshipPath;
    if (!relationshipPrepend.isEmpty()) {
      relationshipPrepend = relationshipPrepend + "/";
    }

    try {
      SupportsReadOnlyReplicatedRecordType recordType =
          recordTypeLookup.getByUuid_readOnly(recordTypeUuid);

      Set<String> recordSourceFieldUuids = getRecordTypeSourceFieldUuids(recordType);

      // Only analyst custom fields flagged valid count, and the same list is applied at every
      // relationship depth.
      List<String> analystCustomFieldUuids = analystCustomFields.stream()
          .filter(AnalystCustomFieldDto::isIsValid)
          .map(AnalystCustomFieldDto::getUuid)
          .toList();
      Map<String, ReadOnlyRecordRelationship> relationships = getRecordTypeRelationships(recordType);
      Map<String, List<String>> relationshipToFieldsMap = new HashMap<>();
      for (String fieldPath : filterFieldPaths) {
        // A slash means the path goes through a relationship, so it is checked later against the
        // related record type rather than here.
        if (fieldPath.contains("/")) {
          addFieldToRelationshipMap(relationshipToFieldsMap, fieldPath);
        } else if (!recordSourceFieldUuids.contains(fieldPath)) {
          if (!analystCustomFieldUuids.contains(fieldPath)) {
            invalidFields.add(relationshipPrepend + fieldPath);
          }
        }
      }

      for (Map.Entry<String, List<String>> entry : relationshipToFieldsMap.entrySet()) {
        String relationshipUuid = entry.getKey();
        ReadOnlyRecordRelationship relationshipOnRecord = relationships.get(relationshipUuid);
        // If the relationship is not on the record anymore,
        // mark all the fields under the relationship as invalid
        if (relationshipOnRecord == null) {
          for (String fieldPath : entry.getValue()) {
            // Rebuilds the full path for reporting, for example prefix "r1/", key "r2" and rest
            // "f" give "r1/r2/f".
            invalidFields.add(relationshipPrepend + entry.getKey() + "/" + fieldPath);
          }
        } else {
          String targetRecordTypeUuid = relationshipOnRecord.getTargetRecordTypeUuid();
          // The prefix grows by one relationship UUID per level, so paths found invalid deeper
          // down are reported in full.
          String newRelationshipPath = relationshipPrepend + relationshipUuid;
          getInvalidFilterFields(
              entry.getValue(),
              targetRecordTypeUuid,
              newRelationshipPath,
              invalidFields,
              analystCustomFields);
        }
      }

    } catch (ObjectNotFoundException e) {
      // Lookup failure covers every path at this level, including those through relationships,
      // each reported with the current prefix.
      for (String fieldPath : filterFieldPaths) {
        invalidFields.add(relationshipPrepend + fieldPath);
      }
    } catch (InsufficientPrivilegesException e) {
      for (String fieldPath : filterFieldPaths) {
        invalidFields.add(relationshipPrepend + fieldPath);
      }
    }
  }
}
