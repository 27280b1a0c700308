/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud), which no registry serves: one SQLite table
 * per model class, named after the class, with a column for each of its fields. Conditions are
 * passed to SQLite as given, the first string being the where clause and the rest its arguments.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one shared database that opens on first use after open(Context) and creates each model's
 * table on first touch; every query, save and delete runs while locked on DataSupport.class. The
 * model's row id lives in a transient field, so it never becomes a column of its own.
 */
public class DataSupport {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static final Set<String> sTables = new HashSet<>();

    private transient long id;

    public static synchronized void open(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = null;
        sTables.clear();
        sContext = context;
    }

    private static synchronized SQLiteDatabase table(Class<?> modelClass) {
        if (sDatabase == null) {
            // The file name is always "litepal.db" in this stub, whereas LitePal takes the
            // database name from litepal.xml.
            sDatabase = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        String name = modelClass.getSimpleName();
        // The table is only created if missing, and an existing table is never changed when fields
        // are added, unlike LitePal, which upgrades tables when the version in litepal.xml rises.
        if (sTables.add(name)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + name
                    + " (id integer primary key autoincrement");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return sDatabase;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "real";
        }
        return "text";
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> modelClass, Cursor cursor) throws ReflectiveOperationException {
        Constructor<T> constructor = modelClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        ((DataSupport) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        for (Field field : fields(modelClass)) {
            int index = cursor.getColumnIndexOrThrow(field.getName());
            if (cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else {
                field.set(model, cursor.getString(index));
            }
        }
        return model;
    }

    private static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> list = new ArrayList<>();
        try (Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null, where, args,
                null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(modelClass, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public synchronized boolean save() {
        SQLiteDatabase db = table(getClass());
        if (id > 0) {
            return db.update(getClass().getSimpleName(), toValues(), "id = ?",
                    new String[]{String.valueOf(id)}) > 0;
        }
        id = db.insert(getClass().getSimpleName(), null, toValues());
        return id > 0;
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            model.save();
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0]);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return table(modelClass).delete(modelClass.getSimpleName(), where, args);
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return table(modelClass).update(modelClass.getSimpleName(), values, where, args);
    }

    public static synchronized boolean isExist(Class<?> modelClass, String... conditions) {
        return !query(modelClass, conditions).isEmpty();
    }

    /**
     * What where(...) returns: the conditions, kept until find names the table.
     */
    public static class ClusterQuery {
        private final String[] mConditions;

        ClusterQuery(String[] conditions) {
            mConditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            synchronized (DataSupport.class) {
                return query(modelClass, mConditions);
            }
        }
    }
}
