// Stand-in for the host platform's Ref: a reference to a platform object by id.
package com.torneno.type.refs;

public interface Ref<I> {

  I getId();
}
