// Stand-in for the host platform's GenericDao: basic persistence operations on one entity type.
package com.torneno.common.persistence;

import java.util.Collection;
import java.util.List;

public interface GenericDao<T, ID> {

  T get(ID id);

  ID create(T entity);

  void update(T entity);

  void delete(ID id);

  void delete(Collection<ID> ids);

  void deleteAll();

  void evict(T entity);

  List<T> getAll();

  Class<? extends T> getEntityClass();
}
