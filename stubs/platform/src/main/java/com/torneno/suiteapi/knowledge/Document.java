// Stand-in for the host platform's Document: name, extension and folder of a document to upload.
package com.torneno.suiteapi.knowledge;

public class Document {
  private final Long folderId;
  private final String name;
  private final String extension;

  public Document(Long folderId, String name, String extension) {
    this.folderId = folderId;
    this.name = name;
    this.extension = extension;
  }

  public String getName() {
    return name;
  }

  public String getExtension() {
    return extension;
  }
}
