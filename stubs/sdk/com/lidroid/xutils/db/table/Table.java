// Stand-in for the xUtils library's ORM: how an entity class maps to a table (name, id, columns), cached per class.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Table {
    private static final Map<Class<?>, Table> cache = new ConcurrentHashMap<Class<?>, Table>();

    private final String tableName;
    private final Field idField;
    private final String idColumn;
    private final List<Field> fields;
    private final List<String> columns;

    private Table(Class<?> type) {
        com.lidroid.xutils.db.annotation.Table named = type.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        tableName = named != null && named.name().length() > 0 ? named.name() : type.getName().replace('.', '_');
        Field id = null;
        List<Field> found = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                if (field.isAnnotationPresent(Id.class)) {
                    id = field;
                } else {
                    found.add(field);
                }
            }
        }
        if (id == null) {
            for (Field field : found) {
                if (field.getName().equals("id") || field.getName().equals("_id")) {
                    id = field;
                }
            }
            found.remove(id);
        }
        if (id == null) {
            throw new IllegalArgumentException(type.getName() + " has no id field");
        }
        idField = id;
        Id idName = id.getAnnotation(Id.class);
        idColumn = idName != null && idName.column().length() > 0 ? idName.column() : id.getName();
        fields = Collections.unmodifiableList(found);
        List<String> names = new ArrayList<String>();
        for (Field field : found) {
            Column column = field.getAnnotation(Column.class);
            names.add(column != null && column.column().length() > 0 ? column.column() : field.getName());
        }
        columns = Collections.unmodifiableList(names);
    }

    /** The mapping of an entity class, made on first use and kept until removeAll. */
    public static Table get(Class<?> type) {
        Table table = cache.get(type);
        if (table == null) {
            table = new Table(type);
            cache.put(type, table);
        }
        return table;
    }

    /** Forgets every kept mapping, so the next use reads the classes (and checks their tables) again. */
    public static void removeAll() {
        cache.clear();
    }

    public String getTableName() {
        return tableName;
    }

    public Field getIdField() {
        return idField;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<String> getColumns() {
        return columns;
    }
}
