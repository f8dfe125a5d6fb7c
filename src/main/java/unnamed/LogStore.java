/*
 * Keeps one row per uploaded log (id, time, type) in the logs table of an SQLite database; the
 * caller passes the database name and version. saveLog inserts a row and loadLogs reads every row
 * back as LogEntry objects ordered by time. Each call opens the database through the helper and
 * closes it at its end, so no connection is held between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploaded logs of the log system (id, time, type), kept in a small database.
 */
public class LogStore extends SQLiteOpenHelper {

    private static final String TABLE = "logs";

    public LogStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file is first created. There is no key or unique
        // constraint, so saving the same id twice stores two rows.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, time INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveLog(Context context, String id, long time, int type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("time", time);
        values.put("type", type);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Newest first.
     */
    public List<LogEntry> loadLogs(Context context) {
        List<LogEntry> logs = new ArrayList<LogEntry>();
        SQLiteDatabase db = getReadableDatabase();
        // The columns come back in the order id, time, type, and the getString(0), getLong(1) and
        // getInt(2) calls below rely on that order. An empty table gives an empty list.
        Cursor cursor = db.query(TABLE, new String[]{"id", "time", "type"}, null, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            LogEntry entry = new LogEntry();
            entry.id = cursor.getString(0);
            entry.time = cursor.getLong(1);
            entry.type = cursor.getInt(2);
            logs.add(entry);
        }
        cursor.close();
        db.close();
        return logs;
    }
}
