// Stand-in for the host platform's ContentUploadOutputStream: the bytes of a new document.
package com.torneno.suiteapi.content;

import java.io.OutputStream;

public abstract class ContentUploadOutputStream extends OutputStream {
  /** The id of the document being written (known from the start of the upload). */
  public abstract Long getContentId();
}
