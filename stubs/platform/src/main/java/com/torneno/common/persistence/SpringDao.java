// Stand-in for the host platform's SpringDao: marker for DAOs built as Spring beans.
package com.torneno.common.persistence;

public interface SpringDao<T, ID> {
}
