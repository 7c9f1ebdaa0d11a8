// Stand-in for the xUtils library's ORM: an SQL statement to run as given.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
