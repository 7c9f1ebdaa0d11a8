// Stand-in for the xUtils library's ORM: an SQL statement with its bound values.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql) {
        this(sql, new Object[0]);
    }

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    /** The bound values as the strings SQLiteDatabase.rawQuery takes, null when there are none. */
    public String[] getBindArgsAsStrArray() {
        if (bindArgs.length == 0) {
            return null;
        }
        String[] args = new String[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            args[i] = bindArgs[i] == null ? null : bindArgs[i].toString();
        }
        return args;
    }
}
