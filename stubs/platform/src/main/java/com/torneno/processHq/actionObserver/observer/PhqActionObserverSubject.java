// Stand-in for the host platform's process-HQ action subject: tells observers about an action.
package com.torneno.processHq.actionObserver.observer;

import java.util.Map;

public interface PhqActionObserverSubject {
  void notifyObservers(PhqAction action, Map<String, Object> context);
}
