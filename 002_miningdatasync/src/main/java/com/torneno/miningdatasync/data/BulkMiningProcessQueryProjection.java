/*
 * Builds a Hibernate criteria projection over mining processes that selects the distinct id and
 * the provider id, then reduces each result tuple to its id alone. As a result,
 * getMiningProcessIds yields a list of process ids for whatever restrictions the caller's Criteria
 * carries.
 */
package com.torneno.miningdatasync.data;

import com.torneno.rdbms.AbstractProjection;

import java.util.List;
import java.util.function.Supplier;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.BasicTransformerAdapter;

public class BulkMiningProcessQueryProjection extends AbstractProjection {

    /**
     * Constant order matters: the transformer reads tuple[Field.ID.ordinal()], so moving ID
     * changes which slot it takes.
     */
    private enum Field implements AbstractProjection.ProjectionFieldSupplier {
        ID(
                () -> Projections.distinct(Projections.property("id"))
        ),
        MINING_PROCESS_PROVIDER_ID(
                () -> Projections.property("miningProcessProvider.id")
        )
        ;

        private final transient Supplier<org.hibernate.criterion.Projection> projectionFunc;

        Field(Supplier<org.hibernate.criterion.Projection> projectionFunc) {
            this.projectionFunc = projectionFunc;
        }

        public org.hibernate.criterion.Projection getProjection() {
            return this.projectionFunc.get();
        }
    }

    public BulkMiningProcessQueryProjection(Supplier<Session> sessionSupplier, String entityName) {
        super(sessionSupplier, entityName, new BasicTransformerAdapter() {
            @Override
            public Object transformTuple(Object[] tuple, String[] aliases) {
                // If the columns follow declaration order, the tuple {42, 7} yields 42 and the
                // provider id is dropped.
                return tuple[Field.ID.ordinal()];
            }
        });
    }

    List<Long> getMiningProcessIds(Criteria criteria) {
        Criteria projectionCriteria = makeProjectionCriteria(Field.class, criteria);
        return projectionCriteria.list();
    }
}
