// Stand-in for the host's record designer configuration: steward flags, record type factory, field-to-DTO converter.
package com.torneno.record;

import com.torneno.record.catalogue.CatalogueField;
import com.torneno.record.catalogue.RecordCatalogue;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.sources.cfg.RecordSourceFieldToDtoConverter;
import com.torneno.type.cdt.value.DesignerDtoRecordSourceField;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RecordCommonSpringConfig.class)
public class RecordSpringConfig {

  @Bean
  public HostDataStewardPrivilegeEscalator dataStewardPrivilegeEscalator() {
    return new HostDataStewardPrivilegeEscalator();
  }

  @Bean
  public RecordTypeFactory recordTypeFactory(RecordCatalogue catalogue) {
    return dto -> {
      if (catalogue.find(dto.getUuid()) == null) {
        throw new IllegalArgumentException("Unknown record type: " + dto.getUuid());
      }
      return new RecordType(catalogue.find(dto.getUuid()));
    };
  }

  @Bean
  public RecordSourceFieldToDtoConverter recordSourceFieldToDtoConverter() {
    return sourceField -> {
      CatalogueField field = (CatalogueField) sourceField;
      DesignerDtoRecordSourceField dto = new DesignerDtoRecordSourceField();
      dto.setUuid(field.uuid());
      dto.setName(field.displayName());
      dto.setType(field.type().getQName());
      return dto;
    };
  }
}
