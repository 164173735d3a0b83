/*
 * Declares writing content to a caller's OutputStream, with getMimeType naming its format.
 */
package com.torneno.miningdatasync.data;

import java.io.IOException;
import java.io.OutputStream;

public interface MiningDataWriter {
  void writeTo(OutputStream outputStream) throws IOException;

  String getMimeType();
}
