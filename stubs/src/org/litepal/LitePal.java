// Stand-in for LitePal 1.x (org.litepal): LitePal.initialize and getDatabase.
// Written from this app's call sites; not the library's source.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

public final class LitePal {

    private LitePal() {
    }

    /**
     * Must run (in Application.onCreate) before any DataSupport call. The database is described
     * by assets/litepal.xml: dbname, version and the mapped entity classes.
     */
    public static void initialize(Context context) {
        Connector.init(context);
    }

    public static SQLiteDatabase getDatabase() {
        return Connector.getDatabase();
    }
}
