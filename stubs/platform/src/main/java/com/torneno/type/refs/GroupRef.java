// Stand-in for the host platform's GroupRef: a reference to a group.
package com.torneno.type.refs;

public interface GroupRef extends Ref<Long> {

  @Override
  Long getId();
}
