/* Part of the ActiveAndroid stand-in (internal, used by Model and the query classes): the table
   behind a Model class, read from its @Table / @Column annotations (fields of the class and its
   superclasses up to Model). It creates the table (and adds missing columns) on first use, turns a
   model into column values, runs parameterised SQL, and fills new model instances (no-arg
   constructor, reflection) from result rows. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {

    /** Name of the primary key column every model table has. */
    public static final String ID_COLUMN = "Id";

    private enum Kind { STRING, INT, LONG, SHORT, BYTE, BOOLEAN, FLOAT, DOUBLE, BYTES, DATE, ENUM }

    private static final class ColumnField {
        final String name;
        final Field field;
        final Kind kind;

        ColumnField(String name, Field field, Kind kind) {
            this.name = name;
            this.field = field;
            this.kind = kind;
        }

        String sqlType() {
            switch (kind) {
                case STRING:
                case ENUM:
                    return "TEXT";
                case FLOAT:
                case DOUBLE:
                    return "REAL";
                case BYTES:
                    return "BLOB";
                default:
                    return "INTEGER";
            }
        }
    }

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<>();
    private static final Set<String> CREATED = Collections.synchronizedSet(new HashSet<String>());

    private final Class<? extends Model> type;
    private final String tableName;
    private final List<ColumnField> columns;

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.tableName = table != null && !table.name().isEmpty() ? table.name() : type.getSimpleName();
        Map<String, ColumnField> byName = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) continue;
                String name = column.name().isEmpty() ? f.getName() : column.name();
                if (byName.containsKey(name) || ID_COLUMN.equalsIgnoreCase(name)) continue;
                Kind kind = kindOf(f.getType());
                if (kind == null) {
                    Log.w(ActiveAndroid.TAG, "Column " + name + " of " + type.getName()
                            + " has unsupported type " + f.getType().getName() + "; not stored");
                    continue;
                }
                f.setAccessible(true);
                byName.put(name, new ColumnField(name, f, kind));
            }
        }
        this.columns = Collections.unmodifiableList(new ArrayList<>(byName.values()));
    }

    private static Kind kindOf(Class<?> t) {
        if (t == String.class || t == CharSequence.class) return Kind.STRING;
        if (t == int.class || t == Integer.class) return Kind.INT;
        if (t == long.class || t == Long.class) return Kind.LONG;
        if (t == short.class || t == Short.class) return Kind.SHORT;
        if (t == byte.class || t == Byte.class) return Kind.BYTE;
        if (t == boolean.class || t == Boolean.class) return Kind.BOOLEAN;
        if (t == float.class || t == Float.class) return Kind.FLOAT;
        if (t == double.class || t == Double.class) return Kind.DOUBLE;
        if (t == byte[].class) return Kind.BYTES;
        if (Date.class.isAssignableFrom(t)) return Kind.DATE;
        if (t.isEnum()) return Kind.ENUM;
        // Here a field whose type is another Model, or a Calendar, File, BigDecimal or UUID, gets
        // null and is not stored. ActiveAndroid stores a referenced model as its id and has
        // built-in serializers for those other types.
        return null;
    }

    /** The table info of a model class; its table exists in the database afterwards. */
    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        info.ensureTable();
        return info;
    }

    static void forgetCreatedTables() {
        CREATED.clear();
    }

    public String getTableName() {
        return tableName;
    }

    private void ensureTable() {
        if (CREATED.contains(tableName)) return;
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnField c : columns) {
            sql.append(", ").append(quote(c.name)).append(' ').append(c.sqlType());
        }
        sql.append(')');
        ActiveAndroid.log(sql.toString());
        db.execSQL(sql.toString());

        // A table made by an older model version may lack some columns.
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) existing.add(cursor.getString(nameIndex).toLowerCase());
        } finally {
            cursor.close();
        }
        // Missing columns are added here with ALTER TABLE. ActiveAndroid adds none by itself; new
        // columns need a migration script.
        for (ColumnField c : columns) {
            if (!existing.contains(c.name.toLowerCase())) {
                String alter = "ALTER TABLE " + quote(tableName) + " ADD COLUMN " + quote(c.name) + " " + c.sqlType();
                ActiveAndroid.log(alter);
                db.execSQL(alter);
            }
        }
        CREATED.add(tableName);
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    // ---- model <-> row ----

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (ColumnField c : columns) {
            Object v;
            try {
                v = c.field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String key = quote(c.name);
            if (v == null) {
                values.putNull(key);
                continue;
            }
            switch (c.kind) {
                case STRING: values.put(key, v.toString()); break;
                case INT: values.put(key, (Integer) v); break;
                case LONG: values.put(key, (Long) v); break;
                case SHORT: values.put(key, (Short) v); break;
                case BYTE: values.put(key, (Byte) v); break;
                case BOOLEAN: values.put(key, ((Boolean) v) ? 1 : 0); break;
                case FLOAT: values.put(key, (Float) v); break;
                case DOUBLE: values.put(key, (Double) v); break;
                case BYTES: values.put(key, (byte[]) v); break;
                case DATE: values.put(key, ((Date) v).getTime()); break;
                case ENUM: values.put(key, ((Enum<?>) v).name()); break;
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Model fromRow(Cursor cursor) {
        Model model;
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
        int idIndex = cursor.getColumnIndex(ID_COLUMN);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) model.setRowId(cursor.getLong(idIndex));
        for (ColumnField c : columns) {
            int i = cursor.getColumnIndex(c.name);
            if (i < 0) continue;
            boolean isNull = cursor.isNull(i);
            if (isNull && c.field.getType().isPrimitive()) continue;
            Object v = null;
            if (!isNull) {
                switch (c.kind) {
                    case STRING: v = cursor.getString(i); break;
                    case INT: v = cursor.getInt(i); break;
                    case LONG: v = cursor.getLong(i); break;
                    case SHORT: v = cursor.getShort(i); break;
                    case BYTE: v = (byte) cursor.getInt(i); break;
                    case BOOLEAN: v = cursor.getInt(i) != 0; break;
                    case FLOAT: v = cursor.getFloat(i); break;
                    case DOUBLE: v = cursor.getDouble(i); break;
                    case BYTES: v = cursor.getBlob(i); break;
                    case DATE: {
                        long time = cursor.getLong(i);
                        Class<?> t = c.field.getType();
                        if (t == java.sql.Date.class) v = new java.sql.Date(time);
                        else if (t == java.sql.Timestamp.class) v = new java.sql.Timestamp(time);
                        else v = new Date(time);
                        break;
                    }
                    case ENUM:
                        try {
                            v = Enum.valueOf((Class) c.field.getType(), cursor.getString(i));
                        } catch (IllegalArgumentException e) {
                            v = null;
                        }
                        break;
                }
            }
            try {
                c.field.set(model, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    // ---- SQL with bound parameters ----

    /** Runs a SELECT whose '?' placeholders are bound to args, and builds one model per row. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> query(String sql, final Object[] args) {
        ActiveAndroid.log(sql + (args == null || args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, tableName);
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) result.add((T) fromRow(cursor));
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Runs a statement (DELETE, UPDATE...) whose '?' placeholders are bound to args. */
    public static void execute(String sql, Object[] args) {
        ActiveAndroid.log(sql + (args == null || args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            bind(statement, args);
            statement.execute();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        if (args == null) return;
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            int index = i + 1;
            if (v == null) {
                program.bindNull(index);
            } else if (v instanceof Boolean) {
                program.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                program.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                program.bindLong(index, ((Number) v).longValue());
            } else if (v instanceof Date) {
                program.bindLong(index, ((Date) v).getTime());
            } else if (v instanceof byte[]) {
                program.bindBlob(index, (byte[]) v);
            } else if (v instanceof Enum) {
                program.bindString(index, ((Enum<?>) v).name());
            } else if (v instanceof Model) {
                Long id = ((Model) v).getId();
                if (id == null) program.bindNull(index);
                else program.bindLong(index, id);
            } else {
                program.bindString(index, v.toString());
            }
        }
    }
}
