/*
 * Checks that the semantic JSON generator validates its list when constructed and serialises an
 * empty list.
 */
package com.torneno.miningdatasync.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

// J23: the column semantics sent with an upload.
class MiningDataSemanticJsonGeneratorTest {

  @Test
  void validatesAndSerialisesTheSemantics() {
    // The indexes 0, 2 and 2 skip 1, so construction fails with a message that names index 1.
    assertEquals("Missing index 1 in MiningDataSemantic objects", assertThrows(IllegalArgumentException.class,
        () -> new MiningDataSemanticJsonGenerator(List.of(new MiningDataSemantic(0L, "a", MiningDataSemanticType.CASE_ID),
            new MiningDataSemantic(2L, "b", MiningDataSemanticType.ACTION),
            new MiningDataSemantic(2L, "c", MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE)))).getMessage());
    // A semantic built without an index, here a lone START column, is also refused at
    // construction.
    assertThrows(IllegalArgumentException.class, () -> new MiningDataSemanticJsonGenerator(
        List.of(new MiningDataSemantic("Start", MiningDataSemanticType.START))));
    // An empty list passes validation and serialises to an empty JSON array.
    assertEquals("[]", new MiningDataSemanticJsonGenerator(List.of()).toJson());
  }
}
