// Stand-in for the xUtils library's ORM: one row of a query, read by column name.
package com.lidroid.xutils.db.table;

import java.util.LinkedHashMap;
import java.util.Map;

/** Numbers read from a NULL or missing column are 0; text columns are parsed as numbers. */
public class DbModel {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void add(String column, Object value) {
        values.put(column, value);
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    public int getInt(String column) {
        return (int) getLong(column);
    }

    public long getLong(String column) {
        Object value = values.get(column);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(value.toString().trim());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
