/*
 * Registers two record types, reads stored filter JSON back through the deserializer and checks
 * which filter paths the validator rejects. Type A has field fa1 and relationships to B and to an
 * unregistered type; B has fb1. Of the seven paths, fa1 and relAB/fb1 resolve and fa2 passes as a
 * valid analyst field, while fa3 (invalid analyst field), relAB/fb2 (absent from B), relZZ/x (no
 * such relationship) and relAX/fx (unregistered target) are reported. Filters given as
 * dictionaries give the same set, and an unknown record type or a lookup that throws a privilege
 * error rejects every path.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.data.MiningProcessFilterOperator.EQUALS;
import static com.torneno.miningdatasync.data.MiningProcessFilterOperator.NOT_EQUALS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J19: stored filter JSON read back (MiningProcessFiltersDeserializerImpl) and its paths checked against the record-type model. */
class ValidateMiningProcessFiltersImplTest {
  /**
   * Order matters: the first two paths get hand-written filters, and the last five are generated
   * from subList(2, 7) in the same order the deserializer must keep.
   */
  private static final List<String> PATHS = List.of("fa1", "relAB/fb1", "fa2", "fa3", "relAB/fb2", "relZZ/x", "relAX/fx");

  /**
   * Builds an analyst custom field with only a uuid and a validity flag.
   */
  private static AnalystCustomFieldDto analystField(String uuid, boolean valid) {
    AnalystCustomFieldDto dto = new AnalystCustomFieldDto();
    dto.setUuid(uuid);
    dto.setIsValid(valid);
    return dto;
  }

  @Test
  void storedFiltersAreReadBackAndTheirPathsChecked() {
    RecordCatalogue catalogue = bean(RecordCatalogue.class);
    catalogue.recordType("h9f-A").field("fa1", Type.STRING, 9).relationship("relAB", "h9f-B").relationship("relAX", "h9f-gone").register();
    catalogue.recordType("h9f-B").field("fb1", Type.STRING, 9).register();
    MiningProcessFiltersDeserializer deserializer = bean(MiningProcessFiltersDeserializer.class);
    // The JSON is written with single quotes and each ' is then replaced by ", so it is valid
    // JSON; every generated filter has value 1 and secondaryValue 2.
    MiningProcessProviderFilters filters = deserializer.getFiltersFromJson(("{'filterMode':'AND','dataFilters':["
        + "{'fieldQueryInfo':'fa1','operator':'=','value':'open','secondaryValue':null,'fieldType':'Text'},"
        + "{'fieldQueryInfo':'relAB/fb1','operator':'<>','value':{'id':'jdoe','name':'John Doe'},'secondaryValue':null},"
        + PATHS.subList(2, 7).stream().map(p -> "{'fieldQueryInfo':'" + p + "','operator':'=','value':1,'secondaryValue':2}")
            .collect(Collectors.joining(",")) + "]}").replace('\'', '"'));
    // filterMode AND reads as applyAllFilters true, "=" as EQUALS and "<>" as NOT_EQUALS, and a
    // null secondaryValue reads as a null Value rather than as Java null.
    MiningProcessProviderFilter first = filters.miningProcessProviderFilters().get(0);
    MiningProcessProviderFilter second = filters.miningProcessProviderFilters().get(1);
    // A user or group value keeps only its id; fieldType is optional.
    assertEquals(Arrays.asList(true, EQUALS, Type.STRING.valueOf("open"), true, "Text", NOT_EQUALS, Type.STRING.valueOf("jdoe"), null),
        Arrays.asList(filters.applyAllFilters(), first.operator(), first.value(), first.secondaryValue().isNull(), first.fieldType(),
            second.operator(), second.value(), second.fieldType()));
    assertEquals(PATHS, filters.miningProcessProviderFilters().stream().map(MiningProcessProviderFilter::fieldQueryInfo).toList());
    // OR with no dataFilters gives an empty list and applyAllFilters false.
    assertEquals(new MiningProcessProviderFilters(List.of(), false), deserializer.getFiltersFromJson("{\"filterMode\":\"OR\"}"));
    // Empty, blank or malformed JSON reads back as null instead of throwing; the JSON string also
    // serves as the failure message.
    List.of("", "  ", "{bad").forEach(json -> assertNull(deserializer.getFiltersFromJson(json), json));

    List<AnalystCustomFieldDto> analystFields = List.of(analystField("fa2", true), analystField("fa3", false));
    ValidateMiningProcessFiltersImpl validator = (ValidateMiningProcessFiltersImpl) bean(ValidateMiningProcessFilters.class);
    Set<String> invalid = Set.of("fa3", "relAB/fb2", "relZZ/x", "relAX/fx");
    assertEquals(invalid, validator.getInvalidFilterFields(filters, "h9f-A", analystFields));
    // Each path is wrapped as a dictionary with a single fieldQueryInfo string and must give the
    // same invalid set.
    assertEquals(invalid, validator.getInvalidFilterFields(PATHS.stream().map(p -> ImmutableDictionary.of(
        Map.of("fieldQueryInfo", Type.STRING.valueOf(p)))).toArray(ImmutableDictionary[]::new), "h9f-A", analystFields));
    // For an unknown record type no path can resolve, so all seven are reported.
    assertEquals(Set.copyOf(PATHS), validator.getInvalidFilterFields(filters, "h9f-unknown", analystFields));
    // Filter JSON that reads back as null means no filters (d14).
    assertEquals(Set.of(), validator.getInvalidFilterFields((MiningProcessProviderFilters) null, "h9f-A", analystFields));
    // The constructor takes a lookup by uuid; this one throws a privilege error for every uuid,
    // and the validator must report every path as invalid instead of passing the exception on.
    ValidateMiningProcessFilters inaccessible = new ValidateMiningProcessFiltersImpl(uuid -> {
      throw new InsufficientPrivilegesException("bob", uuid, ErrorCode.MINING_PROCESS_NOT_DATA_STEWARD_INSUFFICIENT_PRIVILEGES, null);
    });
    assertEquals(Set.copyOf(PATHS), inaccessible.getInvalidFilterFields(filters, "h9f-A", analystFields));
  }
}
