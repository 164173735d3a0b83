// Stand-in for the host platform's GenericDaoWithRoleMapHbImpl: Hibernate DAO of entities secured by a role map.
package com.torneno.rdbms.hb;

import com.appian.dl.core.stats.Stats;
import com.appian.dl.core.stats.StatsBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.security.acl.HasRoleMap;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.type.refs.GroupRef;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public abstract class GenericDaoWithRoleMapHbImpl<T extends HasRoleMap, ID extends Serializable>
    extends GenericDaoHbImpl<T, ID> implements GenericDaoWithRoleMap<T, ID> {

  // Aliases of the role-map joins; the entity maps its entries as the property "roleMapEntries".
  private static final String ENTRY = "roleMapEntry";
  private static final String USER = "roleMapUser";
  private static final String GROUP = "roleMapGroup";

  private KdbRdbmsIdBinder kdbRdbmsIdBinder;

  protected GenericDaoWithRoleMapHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public void setKdbRdbmsIdBinder(KdbRdbmsIdBinder kdbRdbmsIdBinder) {
    this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
  }

  @SuppressWarnings("unchecked")
  public List<T> getByUuid(Collection<String> uuids) {
    if (uuids.isEmpty()) {
      return List.of();
    }
    return getSession().createCriteria(getEntityName())
        .add(Restrictions.in("uuid", uuids))
        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
        .list();
  }

  @SuppressWarnings("unchecked")
  public void deleteByProperty(String property, Object value) {
    List<T> entities = getSession().createCriteria(getEntityName()).add(Restrictions.eq(property, value)).list();
    entities.forEach(entity -> getSession().delete(getEntityName(), entity));
  }

  public long count() {
    return (Long) getSession().createCriteria(getEntityName()).setProjection(Projections.rowCount()).uniqueResult();
  }

  // Replaces the criteria's projection by a distinct count of the property.
  public long getDistinctCountByCriteria(DetachedCriteria criteria, String property) {
    criteria.setProjection(Projections.countDistinct(property));
    Number count = (Number) criteria.getExecutableCriteria(getSession()).uniqueResult();
    return count == null ? 0 : count.longValue();
  }

  public EntityManager getEntityManager() {
    return getSession();
  }

  public SecurityContext getSecurityContext() {
    return daoContext().getSecurityContextProvider().get();
  }

  // Left joins the role-map entries (alias roleMapEntry), their users and their groups.
  public Criteria newCriteriaWithJoinedRoleMapUsersAndGroups() {
    return getSession().createCriteria(getEntityName())
        .createAlias("roleMapEntries", ENTRY, JoinType.LEFT_OUTER_JOIN)
        .createAlias(ENTRY + ".users", USER, JoinType.LEFT_OUTER_JOIN)
        .createAlias(ENTRY + ".groups", GROUP, JoinType.LEFT_OUTER_JOIN);
  }

  // For criteria of newCriteriaWithJoinedRoleMapUsersAndGroups: an entry of a role from the highest one
  // (index 0 of ascendingRoles) down to requiredRole names the user or one of the user's groups.
  public Criterion newFilterCriterion(SecurityContext securityContext, Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    ImmutableList<Role> roles = ascendingRoles.asList();
    List<Long> roleIds = roles.subList(0, roles.indexOf(requiredRole) + 1).stream()
        .map(Role::getId)
        .collect(Collectors.toList());
    return Restrictions.conjunction()
        .add(HibernateUtils.createInConstraint(ENTRY + ".role.id", roleIds))
        .add(Restrictions.disjunction()
            .add(Restrictions.eq(USER + ".username", securityContext.getUserRef().getUsername()))
            .add(HibernateUtils.createInConstraint(GROUP + ".uuid", securityContext.getMemberGroupUuids())));
  }

  // Per entity with an entry matching the criterion (which names the entry "roleMapEntry"): distinct
  // users + distinct groups of the matching entries.
  @SuppressWarnings("unchecked")
  public Stats getStatsOnRoleMapEntries(Criterion criterion) {
    List<Double> counts = getSession().createCriteria(getEntityName())
        .createAlias("roleMapEntries", ENTRY)
        .createAlias(ENTRY + ".users", USER, JoinType.LEFT_OUTER_JOIN)
        .createAlias(ENTRY + ".groups", GROUP, JoinType.LEFT_OUTER_JOIN)
        .add(criterion)
        .setProjection(Projections.projectionList()
            .add(Projections.groupProperty("id"))
            .add(Projections.countDistinct(USER + ".id"))
            .add(Projections.countDistinct(GROUP + ".id")))
        .setResultTransformer(AggregatedValuesTransformer.TWO_COLUMN_SUM)
        .list();
    return new StatsBuilder().add(counts).stats();
  }

  @Override
  public EntityRoleMapUpdateResult<T> setRoleMap(T entity, RoleMap roleMap) {
    RoleMap previous = entity.getRoleMap();
    entity.setRoleMap(roleMap);
    getSession().update(getEntityName(), entity);
    return new EntityRoleMapUpdateResult<>(previous, roleMap);
  }

  // Name of the highest role of the entity whose entry holds the current user by name or group; else null.
  @Override
  public String getUserRoleName(T entity) {
    RoleMap roleMap = entity.getRoleMap();
    if (roleMap == null) {
      return null;
    }
    SecurityContext securityContext = getSecurityContext();
    String username = securityContext.getUserRef().getUsername();
    Set<Long> groupIds = securityContext.getMemberGroupRefs().stream().map(GroupRef::getId).collect(Collectors.toSet());
    for (Role role : entity.getRoles()) {
      RoleMapEntry entry = roleMap.getEntriesByRole().get(role);
      if (entry != null && entry.hasPermissionInRole(username, groupIds)) {
        return role.getName();
      }
    }
    return null;
  }
}
