/*
 * Calls the module's expression functions through the host function registry, against record types
 * registered once in a shared catalogue. The case type has a 255-character status field and a
 * relationship to an event type with a 50-character activity field. Analyst custom field DTOs are
 * packed into a list value, passed to the validation and lookup functions, and the results are
 * unpacked into short strings for comparison. The second test stores a process with one analyst
 * field and checks who can read it back.
 */
package com.torneno.miningdatasync.function;

import static com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType.DEFAULT_VALUE;
import static com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType.FIND_AND_REPLACE;
import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.HostFunctionRegistry;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;
import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.record.HostDataStewardPrivilegeEscalator;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.security.user.HostUsers;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J20, J22: the expression functions, called by Id as the host calls them. */
class MiningDataSyncFunctionsSpringConfigTest {
  /**
   * The portable type of an analyst custom field; its list type carries the DTO records into and
   * out of the function calls.
   */
  private static final Type ACF = Type.getType(AnalystCustomFieldDtoConstants.QNAME);
  private static final String STATUS = "record![h9-RT-CASE/h9-F-STATUS]";

  /**
   * Runs once for the class, so both tests read the same catalogue. h9-F-NONE is never registered,
   * which makes it the unknown reference used below.
   */
  @BeforeAll
  static void recordTypes() {
    RecordCatalogue catalogue = bean(RecordCatalogue.class);
    catalogue.recordType("h9-RT-CASE").field("h9-F-STATUS", Type.STRING, 255).relationship("h9-R-EV", "h9-RT-EV").register();
    catalogue.recordType("h9-RT-EV").field("h9-F-ACT", Type.STRING, 50).register();
  }

  /**
   * Looks up the function by name in the SYS domain, the same way an expression reference is
   * resolved.
   */
  private static Value call(String name, Value... args) throws Exception {
    return bean(HostFunctionRegistry.class).call(new Id(Domain.SYS, name), args);
  }

  /**
   * Every DTO comes in marked valid with a string return type, so a false validity in the results
   * comes from the function, not the input.
   */
  private static AnalystCustomFieldDto dto(String uuid, String record, String expression, DatasetCustomFieldTemplateType template) {
    AnalystCustomFieldDto dto = new AnalystCustomFieldDto();
    dto.setUuid(uuid);
    dto.setRecordUuid(record);
    dto.setExpression(expression);
    dto.setFieldTemplateType(template);
    dto.setReturnType(Type.STRING.getQName());
    dto.setIsValid(true);
    return dto;
  }

  private static Value list(AnalystCustomFieldDto... dtos) {
    return ACF.listOf().valueOf(Arrays.stream(dtos).map(d -> d.toValue().getValue()).toArray(Record[]::new));
  }

  /**
   * Each result reads uuid:record:isValid:fieldLength; "ok:h9-RT-CASE:true:255", for example, is
   * valid and takes the status field's length.
   */
  private static List<String> validity(Value records) {
    return Arrays.stream((Record[]) records.getValue()).map(r -> new AnalystCustomFieldDto(ACF.valueOf(r)))
        .map(d -> d.getUuid() + ":" + d.getRecordUuid() + ":" + d.isIsValid() + ":" + d.getFieldLength()).toList();
  }

  /**
   * Flattens one field's entry of the reference report to isValid|valid uuids|invalid uuids.
   */
  private static String report(ImmutableDictionary report, String uuid) {
    ImmutableDictionary field = (ImmutableDictionary) report.get(uuid).getValue();
    return field.get("isValid") + "|" + field.get("validFieldUuids") + "|" + field.get("invalidFieldUuids");
  }

  @Test
  void analystFieldsAndTheirReferencesAreValidated() throws Exception {
    // Expected outcomes: upper of the status keeps 255 and is valid. The reference through the
    // relationship is valid with length 100. The unknown field is invalid with 100. The expression
    // missing its closing parenthesis is invalid with 4001.
    assertEquals(List.of("ok:h9-RT-CASE:true:255", "dv:h9-RT-CASE:true:100", "bad:h9-RT-CASE:false:100", "parse:h9-RT-CASE:false:4001"),
        validity(call("validateAnalystCustomFields", list(dto("ok", "h9-RT-CASE", "upper(" + STATUS + ")", FIND_AND_REPLACE),
            dto("dv", "h9-RT-CASE", "record![h9-RT-CASE/h9-R-EV/h9-F-ACT]", DEFAULT_VALUE),
            dto("bad", "h9-RT-CASE", "record![h9-RT-CASE/h9-F-NONE]", DEFAULT_VALUE),
            dto("parse", "h9-RT-CASE", "upper(" + STATUS, FIND_AND_REPLACE)))));

    AnalystCustomFieldDto mixed = dto("mixed", "h9-RT-CASE", STATUS + " & record![h9-RT-CASE/h9-F-NONE]", DEFAULT_VALUE);
    // The mixed field names one known and one unknown field, so it is reported as 0, with each
    // uuid in its own column. acf-1 names only the status field and is reported as 1.
    ImmutableDictionary report = (ImmutableDictionary) call("validateAnalystCustomFieldReferences",
        list(dto("acf-1", "h9-RT-CASE", STATUS, FIND_AND_REPLACE), mixed)).getValue();
    assertEquals(List.of("1|h9-F-STATUS|", "0|h9-F-STATUS|h9-F-NONE"), List.of(report(report, "acf-1"), report(report, "mixed")));
    // An empty list gives an empty dictionary.
    assertEquals(ImmutableDictionary.emptyValue(), call("validateAnalystCustomFieldReferences", list()));
    // A reference is resolved against the record the expression names, not the analyst field's own record
    assertEquals("1|h9-F-STATUS|", report((ImmutableDictionary) call("validateAnalystCustomFieldReferences",
        list(dto("cross", "h9-RT-EV", STATUS, DEFAULT_VALUE))).getValue(), "cross"));

    Value caseType = Type.STRING.valueOf("h9-RT-CASE");
    // Paths are relative to the case type: h9-R-EV leads to the event type, which has h9-F-ACT but
    // not h9-F-STATUS, so the next call returns false.
    assertEquals(Type.BOOLEAN.valueOf(1), call("isAnalystCustomFieldReferenceValid", caseType, Type.STRING.valueOf("h9-R-EV/h9-F-ACT")));
    assertEquals(Type.BOOLEAN.valueOf(0), call("isAnalystCustomFieldReferenceValid", caseType, Type.STRING.valueOf("h9-R-EV/h9-F-STATUS")));
    // Referenced field uuids are joined with "; " in the order they appear in the expression,
    // unknown ones included.
    assertEquals("h9-F-STATUS; h9-F-NONE", call("getReferencedFieldsForAnalystCustomField", mixed.toValue()).toString());

    // Resolves the relationship path to the target field and returns its uuid and type as a
    // record.
    Record field = (Record) call("rtd_getFieldReferenceInfoFunction", caseType, Type.STRING.valueOf("h9-R-EV/h9-F-ACT")).getValue();
    assertEquals(List.of("h9-F-ACT", Type.STRING.getQName()), List.of(field.get("uuid"), field.get("type")));
    // An unknown field, an unknown relationship and an empty path each give a null value.
    for (String path : new String[] {"h9-R-EV/unknown", "h9-R-ZZ/h9-F-ACT", ""}) {
      assertTrue(call("rtd_getFieldReferenceInfoFunction", caseType, Type.STRING.valueOf(path)).isNull(), path);
    }
  }

  @Test
  void analystFieldsOfAStoredProcess() throws Exception {
    // Stores a process with one analyst field on evRT, no schedule, and empty filters and
    // dictionaries.
    Long id = as(HostUsers.ADMINISTRATOR, () -> bean(MiningLoadJobService.class).createMiningProcess("h9 functions", "",
        HostFixture.EVENT_FACTORY, "evRT", HostFixture.CASE_FACTORY, "caseRT", HostFixture.selected(List.of("caseId", "activity", "start"),
            List.of("caseId")), "", "", new ArrayList<>(List.of(dto("h9-acf-1", "evRT", "upper(" + STATUS + ")", FIND_AND_REPLACE))),
        ImmutableDictionary.empty(), null, ImmutableDictionary.empty()));
    Value uuid = Type.STRING.valueOf(HostFixture.process(id).getUuid());
    String fn = "getAnalystCustomFieldsForMiningProcess";
    assertEquals(List.of("h9-acf-1:evRT:true:255"), validity(as("alice", () -> call(fn, uuid))));
    // A user who is not a steward gets an empty list, and so does a null process uuid.
    assertEquals(List.of(0, 0), List.of(as("bob", () -> call(fn, uuid)).getLength(), as("alice", () -> call(fn, Type.STRING.nullValue())).getLength()));
    HostDataStewardPrivilegeEscalator escalator = bean(HostDataStewardPrivilegeEscalator.class);
    // With the escalator's context turned off, even the steward gets nothing. The finally block
    // turns it back on, since the escalator bean is shared with other tests.
    escalator.setInContextWhereDataStewardCanViewRecordTypes(false);
    try {
      assertEquals(0, as("alice", () -> call(fn, uuid)).getLength());
    } finally {
      escalator.setInContextWhereDataStewardCanViewRecordTypes(true);
    }
  }
}
