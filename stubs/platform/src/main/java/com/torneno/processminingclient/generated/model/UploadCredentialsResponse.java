// Stand-in for the host platform's generated UploadCredentialsResponse: where and with which temporary keys to upload files.
package com.torneno.processminingclient.generated.model;

public class UploadCredentialsResponse {
  private final String bucket;
  private final String path;
  private final String kmsKeyAlias;
  private final String accessKeyId;
  private final String secretAccessKey;
  private final String securityToken;

  public UploadCredentialsResponse(
      String bucket, String path, String kmsKeyAlias, String accessKeyId, String secretAccessKey,
      String securityToken) {
    this.bucket = bucket;
    this.path = path;
    this.kmsKeyAlias = kmsKeyAlias;
    this.accessKeyId = accessKeyId;
    this.secretAccessKey = secretAccessKey;
    this.securityToken = securityToken;
  }

  public String getBucket() {
    return bucket;
  }

  public String getPath() {
    return path;
  }

  public String getKmsKeyAlias() {
    return kmsKeyAlias;
  }

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getSecretAccessKey() {
    return secretAccessKey;
  }

  public String getSecurityToken() {
    return securityToken;
  }
}
