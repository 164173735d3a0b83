// Stand-in for the host platform's process-HQ action subject: records every notification.
package com.torneno.suite;

import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingPhqActionObserverSubject implements PhqActionObserverSubject {
  /** One notification: the action and a copy of its context. */
  public record Notification(PhqAction action, Map<String, Object> context) {
  }

  private final List<Notification> notifications = new CopyOnWriteArrayList<>();

  @Override
  public void notifyObservers(PhqAction action, Map<String, Object> context) {
    notifications.add(new Notification(action, Map.copyOf(context)));
  }

  public List<Notification> getNotifications() {
    return List.copyOf(notifications);
  }
}
