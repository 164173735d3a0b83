// Stand-in for the host's data fabric dependency configuration: lists a record type's stored dependents.
package com.torneno.datafabricdependency;

import com.torneno.common.config.AppianPersistenceSpringConfig;
import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.datafabricdependency.entities.ReadOnlyDataFabricDependency;
import com.torneno.datafabricdependency.function.GetDataFabricDependenciesByRecordTypeUuidFunction;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianPersistenceSpringConfig.class)
public class DataFabricDependencyServiceSpringConfig {

  @Bean
  public GetDataFabricDependenciesByRecordTypeUuidFunction getDataFabricDependenciesByRecordTypeUuidFunction(SessionFactory sessionFactory) {
    return new GetDataFabricDependenciesByRecordTypeUuidFunction(recordTypeUuid -> {
      try (Session session = sessionFactory.openSession()) {
        return List.<ReadOnlyDataFabricDependency>copyOf(session.createQuery("from " + DataFabricDependencyEntity.class.getName()
                + " where recordTypeUuid = :uuid order by id", DataFabricDependencyEntity.class)
            .setParameter("uuid", recordTypeUuid).list());
      }
    });
  }
}
