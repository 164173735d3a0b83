// Stand-in for the host platform's content store: folders and documents kept in memory.
package com.torneno.common.config;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.knowledge.Document;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class InMemoryContentService implements ContentService {
  /** The system folder for temporary documents, created with the store. */
  public static final String TEMPORARY_DOCS_FOLDER_UUID = "SYSTEM_FOLDER_TEMPORARY_DOCS";

  /** A stored document; its bytes grow while its upload stream is written. */
  public static class StoredDocument {
    private final Long id;
    private final String uuid;
    private final Document document;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    StoredDocument(Long id, String uuid, Document document) {
      this.id = id;
      this.uuid = uuid;
      this.document = document;
    }

    public Long getId() {
      return id;
    }

    public String getUuid() {
      return uuid;
    }

    public String getName() {
      return document.getName();
    }

    public String getExtension() {
      return document.getExtension();
    }

    public synchronized String getText() {
      return bytes.toString(StandardCharsets.UTF_8);
    }
  }

  private final AtomicLong nextId = new AtomicLong(1);
  private final Map<String, Long> folderIdsByUuid = new ConcurrentHashMap<>();
  private final Map<Long, StoredDocument> documents = new ConcurrentHashMap<>();

  public InMemoryContentService() {
    createFolder(TEMPORARY_DOCS_FOLDER_UUID);
  }

  public Long createFolder(String uuid) {
    return folderIdsByUuid.computeIfAbsent(uuid, u -> nextId.getAndIncrement());
  }

  /** All documents in upload order. */
  public List<StoredDocument> getDocuments() {
    List<StoredDocument> all = new ArrayList<>(documents.values());
    all.sort((a, b) -> Long.compare(a.getId(), b.getId()));
    return all;
  }

  @Override
  public Long getIdByUuid(String uuid) {
    Long folderId = folderIdsByUuid.get(uuid);
    if (folderId != null) {
      return folderId;
    }
    return documents.values().stream().filter(d -> d.getUuid().equals(uuid)).map(StoredDocument::getId)
        .findFirst().orElse(null);
  }

  @Override
  public ContentUploadOutputStream uploadDocument(Document document, Integer unique) {
    StoredDocument stored = new StoredDocument(nextId.getAndIncrement(), UUID.randomUUID().toString(), document);
    documents.put(stored.getId(), stored);
    return new ContentUploadOutputStream() {
      @Override
      public Long getContentId() {
        return stored.getId();
      }

      @Override
      public void write(int b) {
        synchronized (stored) {
          stored.bytes.write(b);
        }
      }

      @Override
      public void write(byte[] b, int off, int len) {
        synchronized (stored) {
          stored.bytes.write(b, off, len);
        }
      }
    };
  }

  /** Documents have one version here, so every version number gives the document. Null when unknown. */
  @Override
  public Content getVersion(Long id, Integer version) {
    StoredDocument stored = documents.get(id);
    return stored == null ? null : new Content(stored.getId(), stored.getUuid());
  }
}
