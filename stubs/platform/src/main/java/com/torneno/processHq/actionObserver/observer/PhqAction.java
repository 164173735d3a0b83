// Stand-in for the host platform's process-HQ actions that observers are told about.
package com.torneno.processHq.actionObserver.observer;

public enum PhqAction {
  PROCESS_CREATION
}
