/*
 * Expression function that takes one analyst custom field record, converts it to an
 * AnalystCustomFieldDto, and returns as a list of strings the referenced field query infos that
 * MiningDataUtils computes for it using the current expression environment.
 */
package com.torneno.miningdatasync.function;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

public class GetReferencedFieldsForAnalystCustomField extends Function {

    private static final long serialVersionUID = 1L;
    public static final String FN_NAME = "getReferencedFieldsForAnalystCustomField";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private static final String[] KEYWORDS = new String[] { "analystCustomField" };

    public GetReferencedFieldsForAnalystCustomField() {
        this.setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Requires exactly one argument.
        super.check(value, 1, 1);
        // The argument must hold a Record. Any other value fails this cast with a
        // ClassCastException.
        Record analystCustomFieldRecord = (Record) value[0].getValue();
        AnalystCustomFieldDto analystCustomFieldDto = MiningDataUtils.convertFromRecord(analystCustomFieldRecord);
        List<String> referencedFieldQueryInfos = MiningDataUtils.getReferencedQueryInfosForAnalystCustomField(analystCustomFieldDto, context.getExpressionEnvironment());
        // The array is sized to the list and keeps the list's order.
        return Type.LIST_OF_STRING.valueOf(referencedFieldQueryInfos.toArray(new String[0]));
    }
}
