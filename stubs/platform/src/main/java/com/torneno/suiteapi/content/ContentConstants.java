// Stand-in for the host platform's ContentConstants.
package com.torneno.suiteapi.content;

public final class ContentConstants {
  /** Upload without making the name unique. */
  public static final Integer UNIQUE_NONE = 0;
  /** The current version of a document. */
  public static final Integer VERSION_CURRENT = -1;

  private ContentConstants() {
  }
}
