// Part of the LitePal 1.x stand-in (org.litepal): opens the database described by
// assets/litepal.xml and keeps the entity tables in step with the entity classes.
// Written for this app; not the library's source.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Connector {

    private static final String TAG = "LitePal";
    private static final String CONFIG = "litepal.xml";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sReadyTables = new HashSet<>();

    private Connector() {
    }

    /**
     * A different application context (a new test run, say) closes the database opened for the
     * previous one.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext == appContext) {
            return;
        }
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sReadyTables.clear();
        sContext = appContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (sHelper == null) {
            sHelper = openHelper(sContext);
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * Creates the table of an entity class (or adds its missing columns) once per process, so
     * classes missing from litepal.xml work too.
     */
    public static synchronized SQLiteDatabase getDatabase(Class<?> entityClass) {
        SQLiteDatabase db = getDatabase();
        if (!sReadyTables.contains(entityClass)) {
            Entity.of(entityClass).createOrUpdate(db);
            sReadyTables.add(entityClass);
        }
        return db;
    }

    private static SQLiteOpenHelper openHelper(Context context) {
        String dbName = null;
        int version = 1;
        final List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open(CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "dbname":
                        dbName = parser.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                        break;
                    case "mapping":
                        mappings.add(parser.getAttributeValue(null, "class").trim());
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            throw new IllegalStateException("LitePal: cannot read assets/" + CONFIG, e);
        }
        if (dbName == null || dbName.trim().isEmpty()) {
            throw new IllegalStateException("LitePal: assets/" + CONFIG + " has no dbname");
        }
        dbName = dbName.trim();
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        return new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createMappedTables(db, mappings);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade here only creates missing tables and adds new columns. LitePal's
                // upgrade also drops the tables and columns that the mapping no longer has.
                createMappedTables(db, mappings);
            }
        };
    }

    private static void createMappedTables(SQLiteDatabase db, List<String> mappings) {
        for (String className : mappings) {
            try {
                Entity.of(Class.forName(className)).createOrUpdate(db);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "litepal.xml maps a missing class " + className, e);
            }
        }
    }
}
