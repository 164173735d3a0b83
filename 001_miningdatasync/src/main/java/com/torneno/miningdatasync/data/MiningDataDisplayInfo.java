/*
 * Holds a display transformation function value and a display type override as final fields set
 * once by the constructor. Equality and hashing are based on both fields, so instances with equal
 * fields compare equal and hash alike.
 */
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Objects;

public class MiningDataDisplayInfo
{
    private final Value<Id> displayTransformationFn;
    private final Type displayTypeOverride;

    public MiningDataDisplayInfo(Value<Id> displayTransformationFn, Type displayTypeOverride)
    {
        this.displayTransformationFn = displayTransformationFn;
        this.displayTypeOverride = displayTypeOverride;
    }

    public Value<Id> getDisplayTransformationFn()
    {
        return displayTransformationFn;
    }

    public Type getDisplayTypeOverride()
    {
        return displayTypeOverride;
    }

    @Override
    public int hashCode()
    {
        // Objects.hash tolerates null fields and combines the same two fields that equals
        // compares, keeping hashCode consistent with equals.
        return Objects.hash(displayTransformationFn, displayTypeOverride);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain MiningDataDisplayInfo.
        if (null == obj || getClass() != obj.getClass())
        {
            return false;
        }
        final MiningDataDisplayInfo other = (MiningDataDisplayInfo) obj;
        // Objects.equals treats two null fields as equal, so instances built with nulls still
        // compare by value.
        return Objects.equals(displayTransformationFn, other.displayTransformationFn) && Objects.equals(displayTypeOverride, other.displayTypeOverride);
    }

    @Override
    public String toString()
    {
        return "MiningDataSemantic [displayTransformationFn=\"" + displayTransformationFn + "\" displayTypeOverride=\"" + displayTypeOverride + "\"]";
    }
}
