// Stand-in for the host platform's ObjectStorageClientType: the object stores, each under its key prefix.
package com.torneno.objectstorage;

public enum ObjectStorageClientType {
  ADS_EXPORT("ads-export");

  public final String prefix;

  ObjectStorageClientType(String prefix) {
    this.prefix = prefix;
  }
}
