// Stand-in for the host platform's application store: applications kept in memory.
package com.torneno.common.config;

import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.applications.ApplicationService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class InMemoryApplicationService implements ApplicationService {
  private final AtomicLong nextId = new AtomicLong(1);
  private final Map<Long, Application> applications = new ConcurrentHashMap<>();

  /** Registers a new application with the next free id. */
  public Application createApplication(String uuid) {
    Application application = new Application(nextId.getAndIncrement(), uuid);
    applications.put(application.getId(), application);
    return application;
  }

  @Override
  public Application getApplicationByUuid(String uuid) {
    return applications.values().stream().filter(a -> a.getUuid().equals(uuid)).findFirst().orElse(null);
  }

  @Override
  public Application getApplication(Long id) {
    return id == null ? null : applications.get(id);
  }

  /** Stores the application under its id (tests may also save applications with their own ids). */
  @Override
  public void save(Application application) {
    applications.put(application.getId(), application);
  }
}
