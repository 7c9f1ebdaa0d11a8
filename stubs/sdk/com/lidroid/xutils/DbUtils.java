// Stand-in for the xUtils library's ORM: a small SQLite store of annotated entities and raw queries.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One handle per database name, kept until closed. A name that is an absolute path is the
 * database file itself; any other name is a database of the app. An entity's table is made the
 * first time an entity of its class is saved; errors come out as android.database.SQLException.
 */
public class DbUtils {
    private static final Map<String, DbUtils> handles = new HashMap<String, DbUtils>();

    private final String name;
    private final SQLiteDatabase database;
    private final Set<Table> checkedTables = Collections.newSetFromMap(new IdentityHashMap<Table, Boolean>());

    private DbUtils(DaoConfig config) {
        name = config.getDbName();
        if (name.startsWith(File.separator)) {
            File file = new File(name);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } else {
            database = config.getContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        }
        if (database.getVersion() != config.getDbVersion()) {
            database.setVersion(config.getDbVersion());
        }
    }

    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils handle = handles.get(config.getDbName());
        if (handle == null || !handle.database.isOpen()) {
            handle = new DbUtils(config);
            handles.put(config.getDbName(), handle);
        }
        return handle;
    }

    /** Inserts the entity and sets its id field to the new row id; false if the insert failed. */
    public boolean saveBindingId(Object entity) {
        Table table = Table.get(entity.getClass());
        createTableIfNeeded(table);
        ContentValues values = new ContentValues();
        List<Field> fields = table.getFields();
        List<String> columns = table.getColumns();
        try {
            Object id = table.getIdField().get(entity);
            if (id != null && !(id instanceof Number && ((Number) id).longValue() == 0)) {
                put(values, table.getIdColumn(), id);
            }
            for (int i = 0; i < fields.size(); i++) {
                put(values, columns.get(i), fields.get(i).get(entity));
            }
            long rowId = database.insert(table.getTableName(), null, values);
            if (rowId == -1) {
                return false;
            }
            Field idField = table.getIdField();
            Class<?> idType = idField.getType();
            if (idType == int.class || idType == Integer.class) {
                idField.set(entity, (int) rowId);
            } else if (idType == long.class || idType == Long.class) {
                idField.set(entity, rowId);
            } else if (idType == String.class) {
                idField.set(entity, String.valueOf(rowId));
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first row of the query, or null when it has none. */
    public DbModel findDbModelFirst(SqlInfo sqlInfo) {
        List<DbModel> rows = query(sqlInfo, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) {
        return query(sqlInfo, Integer.MAX_VALUE);
    }

    /** Closes the database; the next create() for its name opens it again. */
    public void close() {
        synchronized (DbUtils.class) {
            if (handles.get(name) == this) {
                handles.remove(name);
            }
        }
        database.close();
    }

    private List<DbModel> query(SqlInfo sqlInfo, int limit) {
        List<DbModel> rows = new ArrayList<DbModel>();
        Cursor cursor = database.rawQuery(sqlInfo.getSql(), null);
        try {
            while (rows.size() < limit && cursor.moveToNext()) {
                DbModel row = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getColumnName(i), value(cursor, i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object value(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return cursor.getString(index);
        }
    }

    private void createTableIfNeeded(Table table) {
        if (checkedTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(table.getTableName()).append("\" (\"").append(table.getIdColumn()).append("\" ");
        Class<?> idType = table.getIdField().getType();
        sql.append(idType == String.class ? "TEXT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < table.getFields().size(); i++) {
            sql.append(", \"").append(table.getColumns().get(i)).append("\" ")
                    .append(sqlType(table.getFields().get(i).getType()));
        }
        sql.append(")");
        database.execSQL(sql.toString());
        checkedTables.add(table);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        private Context getContext() {
            return context;
        }

        private String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        private int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
