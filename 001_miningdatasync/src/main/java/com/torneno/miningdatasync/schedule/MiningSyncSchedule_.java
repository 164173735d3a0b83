/*
 * JPA static metamodel for MiningSyncSchedule, giving type-checked Criteria API attributes for its
 * five persistent fields. The JPA provider fills the volatile attributes when the persistence unit
 * starts, so they are null before then.
 */
package com.torneno.miningdatasync.schedule;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningSyncSchedule.class)
public abstract class MiningSyncSchedule_ {
    public static volatile SingularAttribute<MiningSyncSchedule, Byte> dayOfWeekByte;
    public static volatile SingularAttribute<MiningSyncSchedule, String> scheduleTimeValue;
    public static volatile SingularAttribute<MiningSyncSchedule, Long> id;
    public static volatile SingularAttribute<MiningSyncSchedule, Byte> frequencyByte;
    public static volatile SingularAttribute<MiningSyncSchedule, Boolean> activated;

    /**
     * Plain attribute names for string-based queries; each must match the field behind the
     * SingularAttribute above.
     */
    public static final String DAY_OF_WEEK_BYTE = "dayOfWeekByte";
    public static final String SCHEDULE_TIME_VALUE = "scheduleTimeValue";
    public static final String ID = "id";
    public static final String FREQUENCY_BYTE = "frequencyByte";
    public static final String ACTIVATED = "activated";
}
