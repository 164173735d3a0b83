// Stand-in for the host platform's ApplicationService.
package com.torneno.suiteapi.applications;

public interface ApplicationService {
  /** Null when no application has that uuid. */
  Application getApplicationByUuid(String uuid);

  /** Null when no application has that id. */
  Application getApplication(Long id);

  void save(Application application);
}
