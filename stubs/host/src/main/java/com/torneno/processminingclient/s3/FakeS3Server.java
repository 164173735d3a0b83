// Stand-in for the S3 server: a loopback HTTP server taking multipart uploads and keeping the objects in memory.
package com.torneno.processminingclient.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started lazily once per JVM on 127.0.0.1 (free port). Objects and aborted uploads are named
 * "bucket/key". Answers initiate (POST ?uploads), upload part (PUT ?partNumber&uploadId, ETag = hex
 * MD5 of the part), complete (POST ?uploadId, parts joined in the listed order) and abort (DELETE
 * ?uploadId, 204).
 */
public final class FakeS3Server {
  /** A stored object: its bytes and the KMS key it was uploaded with (null without SSE-KMS). */
  public record StoredObject(byte[] content, String kmsKeyId) {}

  private record Upload(String name, String kmsKeyId, Map<Integer, byte[]> parts) {}

  private static final Map<String, StoredObject> OBJECTS = new ConcurrentHashMap<>();
  private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();
  private static final List<String> ABORTED = new CopyOnWriteArrayList<>();
  private static final AtomicInteger NEXT_UPLOAD_ID = new AtomicInteger();
  private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");
  private static URI endpoint;

  private FakeS3Server() {}

  /** The server's base URI; starts the server on first use. */
  public static synchronized URI endpoint() {
    if (endpoint == null) {
      try {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", FakeS3Server::handle);
        // Started from a daemon thread so the server's dispatcher thread does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        endpoint = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      }
    }
    return endpoint;
  }

  /** The object's bytes, or null when there is none. */
  public static byte[] object(String bucket, String key) {
    StoredObject stored = storedObject(bucket, key);
    return stored == null ? null : stored.content();
  }

  public static StoredObject storedObject(String bucket, String key) {
    return OBJECTS.get(bucket + "/" + key);
  }

  /** Names ("bucket/key") of the stored objects. */
  public static Set<String> objectNames() {
    return Set.copyOf(OBJECTS.keySet());
  }

  /** Names ("bucket/key") of the uploads that were aborted, in order. */
  public static List<String> abortedUploads() {
    return List.copyOf(ABORTED);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String name = exchange.getRequestURI().getPath().substring(1);
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      byte[] body = readBody(exchange);
      String method = exchange.getRequestMethod();
      String uploadId = query.get("uploadId");
      Upload upload = uploadId == null ? null : UPLOADS.get(uploadId);
      if ("POST".equals(method) && query.containsKey("uploads")) {
        String id = "upload-" + NEXT_UPLOAD_ID.incrementAndGet();
        String kmsKeyId =
            exchange.getRequestHeaders().getFirst("x-amz-server-side-encryption-aws-kms-key-id");
        UPLOADS.put(id, new Upload(name, kmsKeyId, new ConcurrentHashMap<>()));
        reply(exchange, 200, "<InitiateMultipartUploadResult>" + bucketAndKey(name)
            + "<UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
      } else if (upload == null || !upload.name().equals(name)) {
        reply(exchange, 404, "<Error><Code>NoSuchUpload</Code><Message>No such upload</Message></Error>");
      } else if ("PUT".equals(method)) {
        upload.parts().put(Integer.parseInt(query.get("partNumber")), body);
        exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(body) + "\"");
        reply(exchange, 200, null);
      } else if ("POST".equals(method)) {
        // Parts of any size are joined, unlike S3, which rejects completion with EntityTooSmall
        // when a part other than the last is under 5 MiB.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // Only the part numbers in the completion body are read. S3 also checks that each listed
        // ETag matches and that the numbers ascend, and rejects the request otherwise.
        Matcher partNumbers = PART_NUMBER.matcher(new String(body, StandardCharsets.UTF_8));
        while (partNumbers.find()) {
          content.write(upload.parts().get(Integer.parseInt(partNumbers.group(1))));
        }
        UPLOADS.remove(uploadId);
        OBJECTS.put(name, new StoredObject(content.toByteArray(), upload.kmsKeyId()));
        // This ETag is the MD5 of the joined bytes, unlike S3, whose multipart ETag is derived
        // from the part digests and ends in "-" and the part count.
        reply(exchange, 200, "<CompleteMultipartUploadResult>" + bucketAndKey(name)
            + "<ETag>\"" + md5Hex(content.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
      } else if ("DELETE".equals(method)) {
        UPLOADS.remove(uploadId);
        ABORTED.add(name);
        reply(exchange, 204, null);
      } else {
        reply(exchange, 405, "<Error><Code>MethodNotAllowed</Code><Message>" + method + "</Message></Error>");
      }
    }
  }

  private static String bucketAndKey(String name) {
    int slash = name.indexOf('/');
    return "<Bucket>" + name.substring(0, slash) + "</Bucket><Key>" + name.substring(slash + 1) + "</Key>";
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] nameAndValue = pair.split("=", 2);
        query.put(decode(nameAndValue[0]), nameAndValue.length > 1 ? decode(nameAndValue[1]) : "");
      }
    }
    return query;
  }

  private static String decode(String text) {
    return URLDecoder.decode(text, StandardCharsets.UTF_8);
  }

  /** The request body; an "aws-chunked" body (signed streaming payload) is decoded to its data. */
  private static byte[] readBody(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    String sha256 = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
    if (sha256 == null || !sha256.startsWith("STREAMING-")) {
      return in.readAllBytes();
    }
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    while (true) {
      String header = readLine(in);
      int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
      if (size == 0) {
        return data.toByteArray();
      }
      data.write(in.readNBytes(size));
      readLine(in);
    }
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder line = new StringBuilder();
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) {
        throw new IOException("Truncated aws-chunked body");
      }
      if (c != '\r') {
        line.append((char) c);
      }
    }
    return line.toString();
  }

  private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
    byte[] body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
    if (xml != null) {
      exchange.getResponseHeaders().add("Content-Type", "application/xml");
    }
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
  }

  private static String md5Hex(byte[] content) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
