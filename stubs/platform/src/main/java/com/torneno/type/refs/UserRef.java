// Stand-in for the host platform's UserRef: a reference to a user.
package com.torneno.type.refs;

public interface UserRef {

  String getUsername();
}
