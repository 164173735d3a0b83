// Stand-in for the host's literal object reference configuration: record field references resolved in the catalogue.
package com.torneno.expr;

import com.torneno.core.data.RecordField;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.catalogue.RecordCatalogue;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RecordCommonSpringConfig.class)
public class LiteralObjectReferenceSpringConfig {

  @Bean
  public PortableLiteralStorageTypeFactory portableLiteralStorageTypeFactory(RecordCatalogue catalogue) {
    return (recordFieldUuid, baseRecordUuid, relationshipPath) ->
        new RecordField(catalogue.fieldData(baseRecordUuid, relationshipPath, recordFieldUuid));
  }
}
