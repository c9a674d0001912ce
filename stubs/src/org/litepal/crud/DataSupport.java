// Stand-in for LitePal 1.x (org.litepal): crud.DataSupport, the base class of the entities.
// Written from this app's call sites; not the library's source.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entities extend this class. An object read from the database or saved once remembers its row
 * id, so a later save() updates that row instead of inserting a new one.
 */
public class DataSupport {

    private long baseObjId;

    /**
     * Inserts this object, or updates its row when it was saved or found before.
     *
     * @return whether the row was written
     */
    public synchronized boolean save() {
        Entity entity = Entity.of(getClass());
        SQLiteDatabase db = Connector.getDatabase(getClass());
        ContentValues values = entity.toValues(this);
        if (baseObjId > 0
                && db.update(entity.table, values, Entity.ID + " = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long rowId = db.insert(entity.table, null, values);
        if (rowId == -1) {
            return false;
        }
        baseObjId = rowId;
        entity.setId(this, rowId);
        return true;
    }

    /**
     * Deletes this object's row; afterwards the object counts as never saved.
     *
     * @return the number of rows deleted
     */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    // ---- static queries ----

    /**
     * @param conditions a WHERE clause with ? placeholders, followed by their values
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, Entity.ID + " = ?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All rows of the class, or only those with the given ids.
     */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, Entity.ID, null);
        }
        StringBuilder selection = new StringBuilder(Entity.ID).append(" IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, selection.append(')').toString(), args, Entity.ID, null);
    }

    public static int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = Connector.getDatabase(modelClass);
        return db.delete(Entity.of(modelClass).table, Entity.ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * @param conditions a WHERE clause with ? placeholders and their values; none deletes every row
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = Connector.getDatabase(modelClass);
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        return db.delete(Entity.of(modelClass).table, selection, arguments(conditions));
    }

    static String[] arguments(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static <T> List<T> query(Class<T> modelClass, String selection, String[] args, String orderBy, String limit) {
        Entity entity = Entity.of(modelClass);
        SQLiteDatabase db = Connector.getDatabase(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(entity.table, null, selection, args, null, null, orderBy, limit);
        try {
            int idIndex = cursor.getColumnIndex(Entity.ID);
            while (cursor.moveToNext()) {
                Object object = entity.fromCursor(cursor);
                if (object instanceof DataSupport && idIndex >= 0) {
                    ((DataSupport) object).baseObjId = cursor.getLong(idIndex);
                }
                result.add(modelClass.cast(object));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
