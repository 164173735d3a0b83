/*
 * Registers a record type with a case-id field and a note field, asks the registry for a provider
 * that selects both, adds two rows and checks the exact CSV text the writer produces. The record
 * type must be registered before the provider is requested, so the helper does both in that order.
 */
package com.torneno.miningdatasync.data;

import static com.torneno.miningdatasync.HostFixture.CASE_FACTORY;
import static com.torneno.miningdatasync.HostFixture.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Type;
import com.torneno.record.catalogue.RecordCatalogue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// J23: the provider's rows as the CSV file that is uploaded (no rows: MiningLoadJobServiceTest).
class CsvMiningDataWriterTest {

  /**
   * The record type is named by the caller. Both fields are selected by name, with CASE_FACTORY as
   * the factory. Every other parameter is null or an empty list.
   */
  private static MiningDataProvider provider(String recordType) throws Exception {
    bean(RecordCatalogue.class).recordType(recordType)
        .field("caseId", Type.STRING, 255, "Case", MiningDataSemanticType.CASE_ID)
        .field("note", Type.STRING, 255, "Note", MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE)
        .register();
    return bean(MiningDataProviderRegistry.class).getMiningDataProvider(CASE_FACTORY, recordType, null,
        List.of(MiningUserSelectedField.miningUserSelectedField("caseId"), MiningUserSelectedField.miningUserSelectedField("note")),
        null, List.of(), List.of(), null, null);
  }

  @Test
  void writesQuotedRows() throws Exception {
    MiningDataProvider provider = provider("h8bCsvRT");
    bean(RecordCatalogue.class).addRow("h8bCsvRT", Map.of("caseId", "1", "note", "say \"hi\""));
    bean(RecordCatalogue.class).addRow("h8bCsvRT", Map.of("caseId", "2"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CsvMiningDataWriter(provider).writeTo(out);
    // The header holds the field labels. Every value is wrapped in double quotes with inner quotes
    // doubled, so say "hi" becomes "say ""hi""". Row 2 has no note, so it ends in a bare comma, an
    // empty unquoted cell, and every line ends in a single newline.
    assertEquals("\"Case\",\"Note\"\n\"1\",\"say \"\"hi\"\"\"\n\"2\",\n", out.toString(StandardCharsets.UTF_8));
  }
}
