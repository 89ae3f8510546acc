/*
 * Keeps a local SQLite table of admin records in the database "android_api_admin" and reads it
 * back as an Admin object. The table is built on first open and rebuilt on a schema version
 * change. getAdmin copies the server id, uid, name, email, phone and picture of the stored row
 * into a new Admin.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.cyrofen.news.app.cyrofen.model.modelAdmin.Admin;

public class AdminDatabase extends SQLiteOpenHelper {

    // Logcat tag
    private static final String TAG = AdminDatabase.class.getSimpleName();
    public AdminDatabase(Context applicationcontext) {
        // Schema version 1; raising it runs onUpgrade, which drops the table and loses every
        // stored row.
        super(applicationcontext, "android_api_admin", null, 1);
    }

    //Creates Table
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // id_server and email are UNIQUE, so an insert that repeats either one fails; created_at
        // is stored but getAdmin never reads it.
        query = "CREATE TABLE admin(" +
                    "id INTEGER PRIMARY KEY," +
                    "id_server TEXT UNIQUE," +
                    "name TEXT," +
                    "email TEXT UNIQUE," +
                    "uid TEXT," +
                    "phone TEXT," +
                    "pic TEXT," +
                    "created_at TEXT" +
                ")";
        database.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        query = "DROP TABLE IF EXISTS admin";
        database.execSQL(query);
        onCreate(database);
    }

    /**
     * Every row overwrites the same Admin, so with several rows the last one the query returns
     * wins; an empty table gives back an Admin with no fields set.
     */
    public Admin getAdmin() {
        Admin e = new Admin();
        String selectQuery = "SELECT  * FROM admin";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery,null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    e.setId(cursor.getString(cursor.getColumnIndex("id_server")));
                    e.setUnique_id(cursor.getString(cursor.getColumnIndex("uid")));
                    e.setFull_name(cursor.getString(cursor.getColumnIndex("name")));
                    e.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    e.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    e.setPic(cursor.getString(cursor.getColumnIndex("pic")));

                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        database.close();
        return e;
    }
}
