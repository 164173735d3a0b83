// Stand-in for the host platform's GenericDaoHbImpl: GenericDao on the session of the running Spring transaction.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;

public abstract class GenericDaoHbImpl<T, ID extends Serializable> implements GenericDao<T, ID> {

  private final DaoContext daoContext;

  protected GenericDaoHbImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  @Override
  public abstract Class<? extends T> getEntityClass();

  DaoContext daoContext() {
    return daoContext;
  }

  protected Session getSession() {
    return daoContext.getSessionFactory().getCurrentSession();
  }

  protected String getEntityName() {
    return getEntityClass().getName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get(ID id) {
    return (T) getSession().get(getEntityName(), id);
  }

  @Override
  @SuppressWarnings("unchecked")
  public ID create(T entity) {
    return (ID) getSession().save(getEntityName(), entity);
  }

  @Override
  public void update(T entity) {
    getSession().update(getEntityName(), entity);
  }

  @Override
  public void delete(ID id) {
    T entity = get(id);
    if (entity != null) {
      getSession().delete(getEntityName(), entity);
    }
  }

  @Override
  public void delete(Collection<ID> ids) {
    ids.forEach(this::delete);
  }

  @Override
  public void deleteAll() {
    Session session = getSession();
    getAll().forEach(entity -> session.delete(getEntityName(), entity));
  }

  @Override
  public void evict(T entity) {
    getSession().evict(entity);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> getAll() {
    return getSession().createCriteria(getEntityName())
        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
        .list();
  }
}
