package com.torneno.miningdatasync.utils;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.SSEAwsKeyManagementParams;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.FastByteArrayOutputStream;

/**
 * Implementation of an OutputStream that internally buffers data and uploads it to S3 as a
 * multipart upload. All the upload chunks adhere to the AWS criteria of uploading chunks of
 * minimum chunk size, except the last part which can be smaller than the minimum chunk.
 */
public class S3OutputStream extends OutputStream {

  /**
   * Parts are uploaded only once the buffer exceeds 20 MB, well above the 5 MB S3 minimum, so
   * every part except the last is large enough.
   */
  private static final int MB = 1024 * 1024;
  // All the upload chunks adhere to the AWS criteria of uploading chunks
  // of minimum 5 MB except the last part. Which can be smaller than 5 MB
  private static final int MIN_BUFFER_SIZE_TO_TRIGGER_UPLOAD = 20 * MB;
  public static final int CHUNK_SIZE_IN_MB = 5;

  private final AmazonS3 s3Client;
  private final String bucket;
  private final String key;
  // fast byte output stream does not have the synchronization overhead of a byte array output stream.
  private final FastByteArrayOutputStream buff;
  private final String uploadId;
  private final List<PartETag> partETags;

  public S3OutputStream(
      @NotNull AmazonS3 s3Client,
      @NotNull String bucket,
      @NotNull String key,
      @NotNull String kmsKeyAlias) {

    this.s3Client = s3Client;
    this.bucket = bucket;
    this.key = key;
    // The initial 5 MB capacity is only a starting size; the buffer grows to hold more than 20 MB
    // before a flush.
    this.buff = new FastByteArrayOutputStream(CHUNK_SIZE_IN_MB * MB);

    // Start the multipart upload. ETags are collected for each uploaded part and
    // passed to the request that completes the upload.
    InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucket, key);
    // Ensure server side encryption when uploading files
    initRequest.setSSEAwsKeyManagementParams(new SSEAwsKeyManagementParams(kmsKeyAlias));
    InitiateMultipartUploadResult initResponse = s3Client.initiateMultipartUpload(initRequest);
    // The upload ID ties every part, completion and abort request to this upload session.
    uploadId = initResponse.getUploadId();
    partETags = new ArrayList<PartETag>();
  }

  @Override
  public void close() {
    // An empty buffer is not uploaded as a part, unless nothing was ever written: S3 completes no
    // upload without a part, so the empty object is sent as one empty part.
    if (buff.size() > 0 || partETags.isEmpty()) {
      flushInternal();
    }

    CompleteMultipartUploadRequest
            completeRequest =
            new CompleteMultipartUploadRequest(bucket, key, uploadId, partETags);
    s3Client.completeMultipartUpload(completeRequest);
  }

  @Override
  public void flush() {
    // does nothing since uploading is done in flushInternal() method
  }

  /**
   * Flush the internal buffer to S3
   */
  private void flushInternal() {
    // Part numbers are 1-based and consecutive, derived from how many parts have already been
    // uploaded.
    int partNumber = partETags.size() + 1;

    int size = buff.size();
    UploadPartRequest
            uploadRequest =
            new UploadPartRequest().withBucketName(bucket).withKey(key)
                    .withPartNumber(partNumber).withUploadId(uploadId)
                    .withInputStream(buff.getInputStream()).withPartSize(size);
    UploadPartResult res = s3Client.uploadPart(uploadRequest);

    // Reset discards the buffered contents so the buffer can be reused for the next part.
    buff.reset();

    // The ETag and its part number must be kept in order because completion sends this list to S3.
    partETags.add(new PartETag(partNumber, res.getETag()));
  }

  @Override
  public void write(@NotNull byte[] b) throws IOException {
    buff.write(b);
    flushBufferIfMinBufferUploadSizeExceeded();
  }

  @Override
  public void write(@NotNull byte[] b, int off, int len) throws IOException {
    buff.write(b, off, len);
    flushBufferIfMinBufferUploadSizeExceeded();
  }

  @Override
  public void write(int b) throws IOException {
    buff.write(b);
    flushBufferIfMinBufferUploadSizeExceeded();
  }

  public void abort() {
    AbortMultipartUploadRequest
            abortMultipartUploadRequest =
            new AbortMultipartUploadRequest(bucket, key, uploadId);
    s3Client.abortMultipartUpload(abortMultipartUploadRequest);
  }

  /** Releases the client's connections once the upload is completed or aborted. */
  public void shutdownClient() {
    s3Client.shutdown();
  }

  private void flushBufferIfMinBufferUploadSizeExceeded() {
    // Checked after every write, so a single large write can produce a part bigger than 20 MB.
    if (buff.size() > MIN_BUFFER_SIZE_TO_TRIGGER_UPLOAD) {
      flushInternal();
    }
  }
}
