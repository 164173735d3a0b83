// Stand-in for the host platform's ObjectStorageSpringConfig: an in-memory ADS export object store.
package com.torneno.objectstorage;

import com.appian.objects.InMemoryObjectStoreClient;

import java.util.Optional;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectStorageSpringConfig {
  @Bean
  public InMemoryObjectStoreClient adsExportObjectStore() {
    return new InMemoryObjectStoreClient();
  }

  @Bean
  public ObjectStorageClientManager objectStorageClientManager(InMemoryObjectStoreClient adsExportObjectStore) {
    return type -> Optional.of(adsExportObjectStore);
  }
}
