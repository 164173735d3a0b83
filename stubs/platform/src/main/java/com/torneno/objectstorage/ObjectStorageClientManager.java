// Stand-in for the host platform's ObjectStorageClientManager: the object store client of a type, if enabled.
package com.torneno.objectstorage;

import com.appian.objects.ObjectStoreClient;

import java.util.Optional;

public interface ObjectStorageClientManager {
  Optional<ObjectStoreClient> getClient(ObjectStorageClientType type);
}
