// Stand-in for the S3 service endpoint: an AWS SDK request handler that sends S3 requests to the loopback FakeS3Server.
package com.torneno.processminingclient.s3;

import com.amazonaws.Request;
import com.amazonaws.handlers.RequestHandler2;

/**
 * Listed in the classpath resource com/amazonaws/services/s3/request.handler2s, so every SDK v1 S3
 * client runs it. Rewrites virtual-hosted requests ("bucket.s3....amazonaws.com/key") to path style
 * ("http://127.0.0.1:port/bucket/key").
 */
public class FakeS3RequestHandler extends RequestHandler2 {
  @Override
  public void beforeRequest(Request<?> request) {
    String host = request.getEndpoint().getHost();
    String path = request.getResourcePath() == null ? "" : request.getResourcePath();
    if (path.startsWith("/")) {
      path = path.substring(1);
    }
    int s3 = host.indexOf(".s3");
    if (s3 > 0) {
      path = host.substring(0, s3) + "/" + path;
    }
    request.setEndpoint(FakeS3Server.endpoint());
    request.setResourcePath(path);
  }
}
