// Stand-in for the host platform's Content: a stored content item (folder or document).
package com.torneno.suiteapi.content;

public class Content {
  private final Long id;
  private final String uuid;

  public Content(Long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }
}
