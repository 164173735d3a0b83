/*
 * Implements the field alert DAO by extending GenericDaoHbImpl, supplying only the DaoContext and
 * the entity class that the inherited operations work on.
 */
package com.torneno.miningdatasync.data;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

public class MiningProcessFieldAlertDaoHbImpl extends GenericDaoHbImpl<MiningProcessFieldAlert, Long>
        implements MiningProcessFieldAlertDao {

    protected MiningProcessFieldAlertDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public Class<? extends MiningProcessFieldAlert> getEntityClass() {
        return MiningProcessFieldAlert.class;
    }

}
