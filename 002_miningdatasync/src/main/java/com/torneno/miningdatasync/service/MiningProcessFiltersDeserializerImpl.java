/*
 * Turns a JSON string of saved filter state into MiningProcessProviderFilters. The JSON is parsed
 * with the fromJson function into a dictionary. The filter mode and the "dataFilters" list are
 * then read, and each list entry is mapped into a filter with field query info, operator, value,
 * secondary value and field type. Null or empty input and JSON parse errors both give null, while
 * a missing or non-list filter entry gives an empty filter list.
 */
package com.torneno.miningdatasync.service;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.AppianScriptContextTop;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.miningdatasync.data.MiningProcessFilterOperator;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.streamingjson.JsonParseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MiningProcessFiltersDeserializerImpl implements MiningProcessFiltersDeserializer {

    private static final String FILTERS_KEY = "dataFilters";
    private static final String FILTER_MODE_KEY = "filterMode";
    private static final String FIELD_QUERY_INFO_KEY = "fieldQueryInfo";
    private static final String OPERATOR_KEY = "operator";
    private static final String VALUE_KEY = "value";
    private static final String SECONDARY_VALUE_KEY = "secondaryValue";
    private static final String FIELD_TYPE_VALUE_KEY = "fieldType";
    private static final String USER_OR_GROUP_ID_KEY = "id";
    private static final String AND = "AND";

    private final FromJson19r3Function fromJsonFunction;


    public MiningProcessFiltersDeserializerImpl(FromJson19r3Function fromJsonFunction) {
        this.fromJsonFunction = fromJsonFunction;
    }

    @Override
    public MiningProcessProviderFilters getFiltersFromJson(String jsonFilters) {
        if (Strings.isNullOrEmpty(jsonFilters)) {
            return null;
        }
        ImmutableDictionary filtersStateMap = getJsonAsAppianObject(jsonFilters);
        if (filtersStateMap == null) {
            return null;
        }

        String filtersMode = (String) filtersStateMap.get(FILTER_MODE_KEY).getValue();
        // Only the exact string "AND" sets applyAllFilters to true; any other mode, such as "OR",
        // gives false.
        boolean applyAllFilters = AND.equals(filtersMode);

        Value filtersValue = filtersStateMap.get(FILTERS_KEY);

        // A single dictionary or any other type is not treated as a list here, and an empty filter
        // list is returned.
        if (filtersValue != null && Type.LIST_OF_DICTIONARY.equals(filtersValue.getType())) {
            Dictionary[] filtersAsDictionary = (Dictionary[]) filtersValue.getValue();
            List<MiningProcessProviderFilter> filters = getFilters(filtersAsDictionary);
            return new MiningProcessProviderFilters(filters, applyAllFilters);
        }

        return new MiningProcessProviderFilters(Collections.emptyList(), applyAllFilters);
    }

    private ImmutableDictionary getJsonAsAppianObject(String jsonFilters) {
        try {
            AppianScriptContextTop context = AppianScriptContextBuilder.init().buildTop();
            Value resultJson = fromJsonFunction.convertFromJsonToValue(jsonFilters, context);
            // Only JsonParseException is turned into null; a failure while casting to a map
            // propagates to the caller.
            return Type.MAP.castStorage(resultJson, context);
        }
        catch (JsonParseException e) {
            return null;
        }
    }

    private List<MiningProcessProviderFilter> getFilters(Dictionary[] filters) {
        return Arrays.stream(filters)
                .map(this::getFilter)
                .collect(Collectors.toList());
    }

    private MiningProcessProviderFilter getFilter(Dictionary filterMap) {
        // Field query info and operator are read with getValue().toString(), so both keys must be
        // present in every filter entry.
        String fieldQueryInfo = filterMap.get(FIELD_QUERY_INFO_KEY).getValue().toString();
        MiningProcessFilterOperator operator = MiningProcessFilterOperator.fromOperator(filterMap.get(OPERATOR_KEY).getValue().toString());
        // User or group values stored as dictionaries are reduced to their "id" entry, so {"id":
        // 7, ...} becomes 7.
        Value value = getUserAndGroupSafeFilterValue(filterMap.get(VALUE_KEY));
        Value secondaryValue = getUserAndGroupSafeFilterValue(filterMap.get(SECONDARY_VALUE_KEY));
        // Unlike the keys above, fieldType may be absent, giving null. It uses the Value's own
        // toString rather than getValue().
        String fieldType = filterMap.get(FIELD_TYPE_VALUE_KEY) == null ? null : filterMap.get(FIELD_TYPE_VALUE_KEY).toString();

        return new MiningProcessProviderFilter(fieldQueryInfo, operator, value, secondaryValue, fieldType);
    }

    /**
     * Values of any type other than a dictionary pass through unchanged.
     */
    private Value getUserAndGroupSafeFilterValue(Value value) {
        if (!Type.DICTIONARY.equals(value.getType())) {
            return value;
        }
        Dictionary userOrGroupAsDict = (Dictionary) value.getValue();
        return userOrGroupAsDict.get(USER_OR_GROUP_ID_KEY);
    }
}
