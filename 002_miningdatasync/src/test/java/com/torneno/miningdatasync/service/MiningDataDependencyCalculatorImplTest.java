/*
 * Checks how the dependency calculator derives the record types a mining process depends on.
 * Providers are built in memory over a small catalogue in which h9-A links to h9-B and h9-E, and
 * h9-B links to h9-C. The expected sets show what each becomes a MINING_PROCESS dependency on P1:
 * each provider's root, every record type crossed by a field path or filter path, and each type
 * named in a parsable analyst expression. The same providers then go through recalculation, which
 * edits a given set in place, and refresh, which reads custom-field expressions stored on the
 * dataset fields.
 */
package com.torneno.miningdatasync.service;

import static com.torneno.miningdatasync.HostFixture.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.portable.Type;
import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.datafabricdependency.entities.DependentType;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity.DatasetCustomFieldInfoBuilder;
import com.torneno.dataset.entities.DatasetEntity;
import com.torneno.dataset.entities.DatasetFieldEntity;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFiltersCfg;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J18: the record types a process depends on. */
class MiningDataDependencyCalculatorImplTest {

  /**
   * Each field is linked back to the provider and the filter JSON is attached. The calculator can
   * then reach the root dataset, the field paths and the filters through the provider alone.
   */
  private static MiningProcessProvider provider(String root, String filtersJson, DatasetFieldEntity... fields) {
    MiningProcessProvider provider = MiningProcessProvider.builder().dataset(new DatasetEntity(root)).build();
    for (DatasetFieldEntity field : fields) {
      provider.getMiningProcessFields().add(new MiningProcessField(null, provider, field));
    }
    provider.setMiningProcessProviderFiltersCfg(new MiningProcessProviderFiltersCfg(provider, filtersJson));
    return provider;
  }

  /**
   * The field is marked valid up front, so the test can see whether the calculator turns the flag
   * off for an expression it cannot parse.
   */
  private static AnalystCustomFieldDto analystField(String expression) {
    AnalystCustomFieldDto dto = new AnalystCustomFieldDto();
    dto.setExpression(expression);
    dto.setIsValid(true);
    return dto;
  }

  /**
   * Fails unless every entity is of type MINING_PROCESS with dependent P1, then keeps only the
   * record-type uuids so that whole sets can be compared.
   */
  private static Set<String> uuids(Set<DataFabricDependencyEntity> dependencies) {
    assertTrue(dependencies.stream().allMatch(d -> d.getDependentType() == DependentType.MINING_PROCESS && d.getDependentUuid().equals("P1")));
    return dependencies.stream().map(DataFabricDependencyEntity::getRecordTypeUuid).collect(Collectors.toSet());
  }

  @Test
  void dependenciesComeFromRootsPathsFiltersAndAnalystFields() {
    RecordCatalogue catalogue = bean(RecordCatalogue.class);
    // These relationships let relAB/relBC/f reach h9-C through h9-B, and let the filter path
    // relAE/f reach h9-E.
    catalogue.recordType("h9-A").relationship("relAB", "h9-B").relationship("relAE", "h9-E").register();
    catalogue.recordType("h9-B").relationship("relBC", "h9-C").register();
    List.of("h9-C", "h9-D", "h9-E", "h9-F", "h9-G").forEach(uuid -> catalogue.recordType(uuid).field("f", Type.STRING, 9).register());
    // This provider covers every source at once: the root h9-A, a filter over relAE, the path
    // relAB/relBC/f, a path through the unknown relationship relZZ, and a custom field whose
    // stored expression names h9-G.
    MiningProcessProvider event = provider("h9-A",
        "{\"filterMode\":\"AND\",\"dataFilters\":[{\"fieldQueryInfo\":\"relAE/f\",\"operator\":\"=\",\"value\":1,\"secondaryValue\":null}]}",
        DatasetFieldEntity.forRecordField("fa", "h9-A", "a", null), DatasetFieldEntity.forRecordField("relAB/relBC/f", "h9-C", "c", null),
        DatasetFieldEntity.forRecordField("relZZ/x", "", "broken", null),
        DatasetFieldEntity.forCustomField("h9-cf", "cf", null, new DatasetCustomFieldInfoBuilder().expression("record![h9-G/f]").build()));
    // Whitespace-only filter JSON reads back as no filters (d14).
    MiningProcessProvider other = provider("h9-F", "  ");
    AnalystCustomFieldDto onD = analystField("record![h9-D/f]");
    AnalystCustomFieldDto unparsable = analystField("upper(");
    MiningDataDependencyCalculator calculator = bean(MiningDataDependencyCalculator.class);

    // The event provider and the analyst field give h9-A to h9-E, and the second provider's root
    // gives h9-F. h9-G is absent because this call reads the analyst expressions rather than the
    // custom field's. The relZZ path adds nothing and does not fail the call.
    assertEquals(Set.of("h9-A", "h9-B", "h9-C", "h9-D", "h9-E", "h9-F"),
        uuids(calculator.calculateRecordTypeDependencies("P1", List.of(event, other), List.of(onD, unparsable))));
    // The parsable expression stays valid while the unparsable one is marked invalid.
    assertEquals(List.of(true, false), List.of(onD.isIsValid(), unparsable.isIsValid()));

    DataFabricDependencyEntity onA = new DataFabricDependencyEntity("h9-A", DependentType.MINING_PROCESS, "P1");
    // The set is mutable because recalculation is expected to change it rather than build a new
    // one; h9-X is a stale entry.
    Set<DataFabricDependencyEntity> current = new HashSet<>(Set.of(onA, new DataFabricDependencyEntity("h9-X", DependentType.MINING_PROCESS, "P1")));
    // assertSame proves that the returned set is the argument itself. Without the second provider,
    // h9-F is no longer expected.
    assertSame(current, calculator.recalculateRecordTypeDependencies("P1", Set.of(event), List.of(onD), current));
    // The stale h9-X entry is gone, and the entries for h9-B to h9-E have been added.
    assertEquals(Set.of("h9-A", "h9-B", "h9-C", "h9-D", "h9-E"), uuids(current));
    // An entry equal to the existing h9-A one is still present after recalculation.
    assertTrue(current.contains(onA));
    // A refresh reads the expressions stored on the dataset fields instead of the analyst fields.
    assertEquals(Set.of("h9-A", "h9-B", "h9-C", "h9-E", "h9-G"), uuids(calculator.refreshRecordTypeDependencies("P1", Set.of(event))));
  }
}
