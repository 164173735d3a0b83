// Stand-in for the host platform's ObjectStoreClient: lists and reads stored objects (parquet export mode only).
package com.appian.objects;

import java.io.InputStream;
import java.util.Map;

public interface ObjectStoreClient {
  /** Keys starting with the prefix, each with its last-modified time in epoch milliseconds. */
  Map<String, Long> listObjects(String keyPrefix);

  StoredObject getObject(String key);

  interface StoredObject {
    InputStream getObject();
  }
}
