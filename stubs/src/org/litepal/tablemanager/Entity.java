// Part of the LitePal 1.x stand-in (org.litepal): how an entity class maps to a table.
// Written for this app; not the library's source.
package org.litepal.tablemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The table is the class's simple name in lower case. Every non-static, non-transient field of a
 * supported type (numbers, boolean, char, String, java.util.Date) is a column named after the
 * field; a field named id is the auto-increment primary key "id".
 */
public final class Entity {

    public static final String ID = "id";

    private static final Map<Class<?>, Entity> sCache = new HashMap<>();

    public final String table;
    private final Class<?> mType;
    private final List<Field> mColumns;
    private final Field mIdField;

    private Entity(Class<?> type) {
        mType = type;
        table = type.getSimpleName().toLowerCase(Locale.US);
        List<Field> columns = new ArrayList<>();
        Set<String> names = new HashSet<>();
        Field idField = null;
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Association fields, such as a field of another entity's type or a list of
                // entities, fail the type check and are skipped entirely. LitePal maps them to
                // foreign-key columns or intermediate tables.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                String name = field.getName().toLowerCase(Locale.US);
                if (!names.add(name)) {
                    continue;
                }
                field.setAccessible(true);
                if (ID.equals(name)) {
                    Class<?> idType = field.getType();
                    if (idType == int.class || idType == long.class || idType == Integer.class || idType == Long.class) {
                        idField = field;
                    }
                    continue;
                }
                columns.add(field);
            }
        }
        mColumns = Collections.unmodifiableList(columns);
        mIdField = idField;
    }

    public static synchronized Entity of(Class<?> type) {
        Entity entity = sCache.get(type);
        if (entity == null) {
            entity = new Entity(type);
            sCache.put(type, entity);
        }
        return entity;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == java.util.Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
    }

    /**
     * Creates the table, or adds the columns that fields gained since it was created.
     */
    void createOrUpdate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mColumns) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (Field field : mColumns) {
            if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + ' ' + sqlType(field.getType()));
            }
        }
    }

    public ContentValues toValues(Object object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mColumns) {
                String column = field.getName();
                Object value = field.get(object);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof java.util.Date) {
                    values.put(column, ((java.util.Date) value).getTime());
                } else if (value instanceof Character) {
                    values.put(column, value.toString());
                } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                        || value instanceof Byte) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Sets the entity's own id field (when it has one) to the row id.
     */
    public void setId(Object object, long id) {
        if (mIdField == null) {
            return;
        }
        try {
            Class<?> type = mIdField.getType();
            if (type == int.class || type == Integer.class) {
                mIdField.set(object, (int) id);
            } else {
                mIdField.set(object, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new object filled from the cursor's current row.
     */
    public Object fromCursor(Cursor cursor) {
        Object object = newInstance();
        try {
            for (Field field : mColumns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0) {
                    field.set(object, read(cursor, index, field.getType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        int idIndex = cursor.getColumnIndex(ID);
        if (idIndex >= 0) {
            setId(object, cursor.getLong(idIndex));
        }
        return object;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        boolean isNull = cursor.isNull(index);
        if (type == int.class || type == Integer.class) {
            return isNull ? (type == int.class ? 0 : null) : cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return isNull ? (type == long.class ? 0L : null) : cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return isNull ? (type == short.class ? (short) 0 : null) : cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return isNull ? (type == byte.class ? (byte) 0 : null) : (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type == boolean.class ? false : null) : cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type == float.class ? 0f : null) : cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type == double.class ? 0d : null) : cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = isNull ? null : cursor.getString(index);
            if (s == null || s.isEmpty()) {
                return type == char.class ? '\0' : null;
            }
            return s.charAt(0);
        } else if (type == java.util.Date.class) {
            return isNull ? null : new java.util.Date(cursor.getLong(index));
        }
        return isNull ? null : cursor.getString(index);
    }

    /**
     * Uses the no-argument constructor when there is one, else the shortest constructor with
     * default arguments (the fields are overwritten from the row afterwards).
     */
    private Object newInstance() {
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : mType.getDeclaredConstructors()) {
            if (chosen == null || constructor.getParameterTypes().length < chosen.getParameterTypes().length) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException("LitePal: " + mType.getName() + " has no constructor");
        }
        Class<?>[] parameterTypes = chosen.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            arguments[i] = defaultValue(parameterTypes[i]);
        }
        try {
            chosen.setAccessible(true);
            return chosen.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot create " + mType.getName(), e);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        return 0;
    }
}
