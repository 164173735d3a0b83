// Stand-in for the host platform's object store: keeps objects in memory (parquet export mode only).
package com.appian.objects;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class InMemoryObjectStoreClient implements ObjectStoreClient {
  private record Stored(byte[] content, long lastModified) {}

  private final Map<String, Stored> objects = new ConcurrentSkipListMap<>();

  @Override
  public Map<String, Long> listObjects(String keyPrefix) {
    Map<String, Long> listed = new TreeMap<>();
    objects.forEach((key, stored) -> {
      if (key.startsWith(keyPrefix)) {
        listed.put(key, stored.lastModified());
      }
    });
    return listed;
  }

  public void putObject(String key, byte[] content) {
    objects.put(key, new Stored(content, System.currentTimeMillis()));
  }

  @Override
  public StoredObject getObject(String key) {
    Stored stored = objects.get(key);
    if (stored == null) {
      throw new IllegalArgumentException("No object " + key);
    }
    return () -> new ByteArrayInputStream(stored.content());
  }
}
