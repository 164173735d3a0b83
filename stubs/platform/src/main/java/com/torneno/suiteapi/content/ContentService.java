// Stand-in for the host platform's content service: folders and documents by id and uuid.
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.knowledge.Document;

public interface ContentService {
  /** The id of the folder or document with that uuid, or null. */
  Long getIdByUuid(String uuid);

  /** Creates the document; its bytes are what is written to the returned stream. */
  ContentUploadOutputStream uploadDocument(Document document, Integer unique);

  Content getVersion(Long id, Integer version);
}
