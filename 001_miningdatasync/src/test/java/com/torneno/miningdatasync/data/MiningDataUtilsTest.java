/*
 * Checks how MiningDataUtils picks the semantic of an analyst custom field. An explicit semantic
 * string wins, otherwise the default for the return type applies, and an unknown return type is an
 * error. It also checks that converting stored process fields keeps only custom fields and leaves
 * the semantic empty when the stored field has none.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.NUMERIC_ATTRIBUTE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.expr.portable.Type;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity.DatasetCustomFieldInfoBuilder;
import com.torneno.dataset.entities.DatasetFieldEntity;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

/** J26: the semantic of an analyst custom field. */
class MiningDataUtilsTest {

  /**
   * Each call also checks that the display name passes through unchanged.
   */
  private static MiningDataSemanticType semanticOf(String semantic, QName returnType) {
    AnalystCustomFieldDto dto = new AnalystCustomFieldDto();
    dto.setDisplayName("Days");
    dto.setSemantic(semantic);
    dto.setReturnType(returnType);
    MiningDataSemantic result = MiningDataUtils.getCustomFieldSemantic(dto);
    assertEquals("Days", result.getName());
    return result.getSemanticType();
  }

  @Test
  void customFieldSemanticFallsBackToTheTypeDefault() {
    assertEquals(NUMERIC_ATTRIBUTE, MiningDataUtils.getDefaultMiningDataSemanticForType(Type.INTEGER));
    // The string "ACTION" overrides the STRING return type; with no semantic, both TIMESTAMP and
    // MAP fall back to DESCRIPTIVE_ATTRIBUTE.
    assertEquals(List.of(ACTION, DESCRIPTIVE_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE), List.of(semanticOf("ACTION", Type.STRING.getQName()),
        semanticOf(null, Type.TIMESTAMP.getQName()), semanticOf(null, Type.MAP.getQName())));
    assertThrows(IllegalStateException.class, () -> semanticOf(null, new QName("urn:x", "Unknown")));

    // A stored field without semantic gives no semantic, so the return type's default applies.
    DatasetFieldEntity custom = DatasetFieldEntity.forCustomField("cf-1", "Days", null,
        new DatasetCustomFieldInfoBuilder().expression("record![rt/f]").returnType(Type.INTEGER.getQName()).build());
    // Of the two fields only the custom one becomes a DTO; the plain record field is left out, so
    // the list has one entry.
    List<AnalystCustomFieldDto> dtos = MiningDataUtils.convertMiningProcessFieldToDto(Set.of(new MiningProcessField(null, null, custom),
        new MiningProcessField(ACTION, null, DatasetFieldEntity.forRecordField("act", "rt", "Act", null))), "rt");
    assertEquals(1, dtos.size());
    assertNull(dtos.get(0).getSemantic());
    // With the semantic null, the INTEGER return type's default, NUMERIC_ATTRIBUTE, applies.
    assertEquals(NUMERIC_ATTRIBUTE, MiningDataUtils.getCustomFieldSemantic(dtos.get(0)).getSemanticType());
  }
}
