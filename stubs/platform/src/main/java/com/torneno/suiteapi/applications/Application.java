// Stand-in for the host platform's Application: an id, a uuid and the design objects it holds by type.
package com.torneno.suiteapi.applications;

import com.torneno.ix.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Application {
  private final Long id;
  private final String uuid;
  private final Map<Type, List<String>> objectsByType = new EnumMap<>(Type.class);

  public Application(Long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public void addObjectsByType(Type type, String[] uuids) {
    objectsByType.computeIfAbsent(type, t -> new ArrayList<>()).addAll(Arrays.asList(uuids));
  }

  public List<String> getObjectsByType(Type type) {
    return List.copyOf(objectsByType.getOrDefault(type, List.of()));
  }
}
