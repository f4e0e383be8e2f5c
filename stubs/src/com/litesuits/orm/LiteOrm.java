/*
 * Keeps one SQLiteDatabase per absolute path, shared by all instances. It calls onUpdate when an
 * existing file's version is neither 0 nor dbVersion. It creates a class's table the first time
 * that path sees the class, then builds INSERT OR REPLACE, UPDATE and SELECT statements by
 * reflection over the persisted fields.
 */
package com.litesuits.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for LiteOrm over android.database.sqlite: a table per @Table class, created on first
 * use with a column per instance field (named as the field); values are always bound as parameters.
 */
public class LiteOrm {
    private static final String TAG = "LiteOrm";

    /** One open database per file, shared by every instance on that file. */
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<String, SQLiteDatabase>();
    /** Tables already created and checked, per file. */
    private static final Map<String, Set<String>> TABLES = new HashMap<String, Set<String>>();

    private final DataBaseConfig config;
    private final String path;

    private LiteOrm(DataBaseConfig config) {
        this.config = config;
        File file = new File(config.dbName);
        if (!file.isAbsolute() && config.context != null) {
            file = config.context.getDatabasePath(config.dbName);
        }
        path = file.getAbsolutePath();
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public SQLiteDatabase openOrCreateDatabase() {
        synchronized (DATABASES) {
            SQLiteDatabase db = DATABASES.get(path);
            if (db == null || !db.isOpen() || !new File(path).exists()) {
                if (db != null && db.isOpen()) {
                    db.close();
                }
                File dir = new File(path).getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                db = SQLiteDatabase.openOrCreateDatabase(path, null);
                int old = db.getVersion();
                if (old != config.dbVersion) {
                    if (old != 0 && config.onUpdateListener != null) {
                        config.onUpdateListener.onUpdate(db, old, config.dbVersion);
                    }
                    db.setVersion(config.dbVersion);
                }
                DATABASES.put(path, db);
                TABLES.put(path, new HashSet<String>());
            }
            return db;
        }
    }

    public boolean deleteDatabase(File file) {
        String target = file.getAbsolutePath();
        synchronized (DATABASES) {
            SQLiteDatabase db = DATABASES.remove(target);
            if (db != null) {
                db.close();
            }
            TABLES.remove(target);
            return SQLiteDatabase.deleteDatabase(file);
        }
    }

    /** Inserts, or replaces the row with the same key; an unset AUTO_INCREMENT key is assigned back. */
    public long save(Object entity) {
        SQLiteDatabase db = openOrCreateDatabase();
        String table = table(db, entity.getClass());
        List<Field> fields = fields(entity.getClass());
        Field key = key(fields, false);
        Object keyValue = key == null ? null : value(key, entity);
        boolean auto = key != null && key.getAnnotation(PrimaryKey.class).value() == AssignType.AUTO_INCREMENT
                && (keyValue == null || (keyValue instanceof Number && ((Number) keyValue).longValue() == 0));
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Field f : fields) {
            if (auto && f == key) {
                continue;
            }
            columns.append(values.isEmpty() ? "" : ", ").append(q(f.getName()));
            marks.append(values.isEmpty() ? "?" : ", ?");
            values.add(value(f, entity));
        }
        SQLiteStatement st = statement(db, "INSERT OR REPLACE INTO " + q(table) + " (" + columns + ") VALUES ("
                + marks + ")", values.toArray());
        try {
            long id = st.executeInsert();
            if (auto && id != -1) {
                Class<?> type = key.getType();
                key.set(entity, type == long.class || type == Long.class ? (Object) id : (Object) (int) id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            st.close();
        }
    }

    /** Updates the row with the entity's primary key; returns the number of rows changed. */
    public int update(Object entity) {
        SQLiteDatabase db = openOrCreateDatabase();
        String table = table(db, entity.getClass());
        List<Field> fields = fields(entity.getClass());
        Field key = key(fields, true);
        StringBuilder set = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Field f : fields) {
            set.append(values.isEmpty() ? "" : ", ").append(q(f.getName())).append(" = ?");
            values.add(value(f, entity));
        }
        values.add(value(key, entity));
        SQLiteStatement st = statement(db, "UPDATE " + q(table) + " SET " + set + " WHERE " + q(key.getName())
                + " = ?", values.toArray());
        try {
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        SQLiteDatabase db = openOrCreateDatabase();
        Class<T> c = qb.getQueryClass();
        return rows(db, "SELECT * FROM " + q(table(db, c)) + qb.createClauses(), qb.getWhereArgs(), c);
    }

    public <T> T queryById(long id, Class<T> c) {
        SQLiteDatabase db = openOrCreateDatabase();
        String sql = "SELECT * FROM " + q(table(db, c)) + " WHERE " + q(key(fields(c), true).getName()) + " = ? LIMIT 1";
        ArrayList<T> list = rows(db, sql, new Object[]{id}, c);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> int deleteAll(Class<T> c) {
        SQLiteDatabase db = openOrCreateDatabase();
        SQLiteStatement st = statement(db, "DELETE FROM " + q(table(db, c)), new Object[0]);
        try {
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private String table(SQLiteDatabase db, Class<?> c) {
        Table t = c.getAnnotation(Table.class);
        String name = t != null ? t.value() : c.getSimpleName();
        synchronized (DATABASES) {
            Set<String> done = TABLES.get(path);
            if (done == null || done.contains(name)) {
                return name;
            }
            StringBuilder columns = new StringBuilder();
            for (Field f : fields(c)) {
                columns.append(columns.length() == 0 ? "" : ", ").append(column(f));
            }
            // Only a missing table is created. LiteOrm adds columns for fields that are new to an
            // existing table; here such a field gets no column, so a save or update naming it
            // fails, and reads leave it at its default.
            String sql = "CREATE TABLE IF NOT EXISTS " + q(name) + " (" + columns + ")";
            log(sql, new Object[0]);
            db.execSQL(sql);
            done.add(name);
        }
        return name;
    }

    private <T> ArrayList<T> rows(SQLiteDatabase db, String sql, final Object[] args, Class<T> c) {
        log(sql, args);
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        ArrayList<T> list = new ArrayList<T>();
        List<Field> fields = fields(c);
        try {
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = ctor.newInstance();
                for (Field f : fields) {
                    read(cursor, item, f);
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private SQLiteStatement statement(SQLiteDatabase db, String sql, Object[] args) {
        log(sql, args);
        SQLiteStatement st = db.compileStatement(sql);
        bind(st, args);
        return st;
    }

    private void log(String sql, Object[] args) {
        if (config.debugged) {
            Log.d(TAG, sql + " " + Arrays.toString(args));
        }
    }

    private static void bind(SQLiteProgram p, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            if (v == null) {
                p.bindNull(i + 1);
            } else if (v instanceof Float || v instanceof Double) {
                p.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                p.bindLong(i + 1, ((Number) v).longValue());
            } else if (v instanceof Boolean) {
                p.bindLong(i + 1, (Boolean) v ? 1 : 0);
            } else {
                p.bindString(i + 1, v.toString());
            }
        }
    }

    /** The persisted fields of a class: its non-static, non-transient fields and its superclasses'. */
    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field key(List<Field> fields, boolean required) {
        for (Field f : fields) {
            if (f.getAnnotation(PrimaryKey.class) != null) {
                return f;
            }
        }
        if (required) {
            throw new IllegalArgumentException("no @PrimaryKey field");
        }
        return null;
    }

    private static String column(Field f) {
        PrimaryKey key = f.getAnnotation(PrimaryKey.class);
        if (key != null && key.value() == AssignType.AUTO_INCREMENT) {
            return q(f.getName()) + " INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        return q(f.getName()) + " " + sqlType(f.getType()) + (key != null ? " PRIMARY KEY" : "");
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL" : "TEXT";
    }

    private static Object value(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills one field from its column; NULL leaves the default. Types other than these are written as text only. */
    private static void read(Cursor c, Object item, Field f) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(item, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(item, c.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(item, c.getInt(i) != 0);
        } else if (t == double.class || t == Double.class) {
            f.set(item, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            f.set(item, c.getFloat(i));
        } else if (t == String.class) {
            f.set(item, c.getString(i));
        }
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }
}
