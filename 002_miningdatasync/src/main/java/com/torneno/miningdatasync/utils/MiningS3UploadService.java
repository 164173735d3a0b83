/*
 * Uploads content written by a caller-supplied consumer to S3 as a multipart upload, using
 * temporary session credentials. uploadToS3 creates an S3OutputStream, whose constructor starts
 * the upload, and lets the consumer write into it. Closing the stream completes the upload; if
 * that point is not reached, the upload is aborted. The client built for the call is shut down in
 * every case that reaches the try block.
 */
package com.torneno.miningdatasync.utils;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.io.OutputStream;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningS3UploadService {

  private static final Logger logger = LoggerFactory.getLogger(MiningS3UploadService.class);

  public MiningS3UploadService() {}

  public void uploadToS3(
      String accessKeyId,
      String secretAccessKey,
      String sessionToken,
      String bucket,
      String kmsKeyAlias,
      String key,
      Consumer<OutputStream> outputStreamConsumer,
      String logName,
      String region) {
    // Created before the try block, so an exception while building the client or starting the
    // upload propagates without an abort or a client shutdown.
    S3OutputStream s3OutputStream =
        createS3OutputStream(accessKeyId, secretAccessKey, sessionToken, bucket, kmsKeyAlias,
            key, region);
    boolean closedS3StreamGracefully = false;

    try {
      outputStreamConsumer.accept(s3OutputStream);
      s3OutputStream.close();
      // Set only after close returns, so a failure in the consumer or while completing the upload
      // leaves it false and triggers the abort.
      closedS3StreamGracefully = true;
    } finally {
      // If the upload did not complete, abort the multipart upload session.
      // Note: If the s3 multi part upload was finished then this is skipped as
      // closedS3StreamGracefully will be set to true
      if (!closedS3StreamGracefully) {
        try {
          if (logger.isDebugEnabled()) {
            logger.debug(
                "[" + logName + "] Aborting the Multi part upload data to: s3://" + bucket + "/" +
                    key);
          }
          // An exception from the abort is logged and not rethrown, so the exception from the try
          // block still reaches the caller.
          s3OutputStream.abort();
        } catch (Exception errorDuringAbort) {
          logger.error(
              "Upload to S3 failed. Tried aborting the s3 output stream" + " which also failed with exception: ",
              errorDuringAbort);
        }
      }
      // The client was built for this upload alone
      s3OutputStream.shutdownClient();
    }
  }

  /**
   * Builds a new client per call from the session credentials and region; the returned stream owns
   * that client until shutdownClient is called.
   */
  S3OutputStream createS3OutputStream(
      String accessKeyId,
      String secretAccessKey,
      String sessionToken,
      String bucket,
      String kmsKeyAlias,
      String key,
      String region) {
    BasicSessionCredentials basicSessionCredentials =
        new BasicSessionCredentials(
            accessKeyId,
            secretAccessKey,
            sessionToken);
    AWSStaticCredentialsProvider awsStaticCredentialsProvider =
        new AWSStaticCredentialsProvider(basicSessionCredentials);
    return new S3OutputStream(
        AmazonS3ClientBuilder.standard()
            .withRegion(region)
            .withCredentials(awsStaticCredentialsProvider)
            .build(),
        bucket,
        key,
        kmsKeyAlias);
  }
}
