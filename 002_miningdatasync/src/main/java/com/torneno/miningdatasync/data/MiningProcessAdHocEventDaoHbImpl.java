/*
 * Hibernate implementation that finds ad hoc events by joining each event to its mining process
 * and filtering on that process's id.
 */
package com.torneno.miningdatasync.data;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class MiningProcessAdHocEventDaoHbImpl extends GenericDaoHbImpl<MiningProcessAdHocEvent, Long>
    implements MiningProcessAdHocEventDao {

    private static final String MINING_PROCESS_ALIAS = "mp";
    private static final String MINING_PROCESS_ID_NAME = MINING_PROCESS_ALIAS + ".id";

    protected MiningProcessAdHocEventDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public Class<? extends MiningProcessAdHocEvent> getEntityClass() {
        return MiningProcessAdHocEvent.class;
    }

    @Override
    public List<MiningProcessAdHocEvent> getByMiningProcessId(Long miningProcessId) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        // createAlias makes an inner join on the miningProcess association so the mp alias can be
        // used in the id restriction below; events with no process are never returned.
        criteria.createAlias("miningProcess", MINING_PROCESS_ALIAS);
        criteria.add(Restrictions.eq(MINING_PROCESS_ID_NAME, miningProcessId));
        return criteria.list();
    }

}
