/*
 * Checks which semantic types a field may take, by data type and, for event fields, by length, and
 * which semantics each log must have. Length changes the answer for event strings: at 4000 ACTION
 * is not offered, at 10 it is.
 */
package com.torneno.miningdatasync.semantics;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.COMPLETE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.EVENT_USER;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.NUMERIC_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.HostFixture;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** J26: the semantics a field of a type may take, and those a log needs. */
class SemanticsUtilsTest {

  @Test
  void validAndRequiredSemantics() {
    SemanticsUtils semantics = HostFixture.bean(SemanticsUtils.class);
    Set<?> strings = Set.of(CASE_ID, EVENT_USER, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE);
    assertEquals(strings, semantics.getValidEventSemanticsForType(Type.STRING, 4000));
    assertEquals(Set.of(ACTION, CASE_ID, EVENT_USER, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE), semantics.getValidEventSemanticsForType(Type.STRING, 10));
    // A double on a case may be categorial, descriptive or numeric, but not a case id.
    assertEquals(Set.of(CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, NUMERIC_ATTRIBUTE), semantics.getValidCaseSemanticsForType(Type.DOUBLE));
    // An unlisted type, and a field without type (d17), can only be descriptive.
    Set<?> descriptive = Set.of(DESCRIPTIVE_ATTRIBUTE);
    assertEquals(List.of(descriptive, descriptive, descriptive, descriptive), List.of(semantics.getValidCaseSemanticsForType(Type.MAP),
        semantics.getValidEventSemanticsForType(Type.MAP, 10), semantics.getValidCaseSemanticsForType(null), semantics.getValidEventSemanticsForType(null, 10)));
    // The case log needs only a case id. The event log needs case id and action, plus start in one
    // variant and complete in the other.
    assertEquals(List.of(Set.of(CASE_ID), Set.of(CASE_ID, ACTION, START), Set.of(CASE_ID, ACTION, COMPLETE)), List.of(semantics.getRequiredCaseSemantics(),
        semantics.getRequiredEventSemanticsWithStart(), semantics.getRequiredEventSemanticsWithComplete()));
  }
}
