// Stand-in for the host platform's JsonParseException: malformed JSON text.
package com.torneno.streamingjson;

public class JsonParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public JsonParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
