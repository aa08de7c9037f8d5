/*
 * SQLite store of saved games in a single table, keyed by an autoincrement id and grouped by an
 * integer type. Each call opens the database and closes it when done.
 */
package x6;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GamesDB extends SQLiteOpenHelper {
    public GamesDB(Context context) {
        super(context, "games.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE games (id INTEGER PRIMARY KEY AUTOINCREMENT, player1 TEXT, player2 TEXT, notation TEXT, type INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Shared column values. The date is added separately because update keeps the existing date.
     */
    private static ContentValues values(String player1, String player2, String notation, long type) {
        ContentValues values = new ContentValues();
        values.put("player1", player1);
        values.put("player2", player2);
        values.put("notation", notation);
        values.put("type", type);
        return values;
    }

    public long insert(String player1, String player2, String notation, long type, Date date) {
        ContentValues values = values(player1, player2, notation, type);
        values.put("date", date.getTime());
        // Returns the new row id, or -1 if the insert fails.
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.insert("games", null, values);
        }
    }

    public int update(long id, String player1, String player2, String notation, long type) {
        ContentValues values = values(player1, player2, notation, type);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // When no row has this id, the game is inserted under that same id with the current
            // date. The result is then 1 on success and 0 on failure.
            int rows = db.update("games", values, "id = ?", new String[] {String.valueOf(id)});
            if (rows == 0) {
                values.put("id", id);
                values.put("date", new Date().getTime());
                rows = db.insert("games", null, values) < 0 ? 0 : 1;
            }
            return rows;
        }
    }

    public int delete(long id) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.delete("games", "id = ?", new String[] {String.valueOf(id)});
        }
    }

    public List<SavedGame> getTopList(int limit, long type) {
        List<SavedGame> games = new ArrayList<>();
        // A limit of zero or less returns every row. Newest games come first, and ties are broken
        // by the higher id.
        try (SQLiteDatabase db = getReadableDatabase(); Cursor c = db.query("games", null, "type = ?", new String[] {String.valueOf(type)},
                null, null, "date DESC, id DESC", limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) {
                // Column indexes follow the CREATE TABLE order: id 0, players 1 and 2, notation 3,
                // date 5. The type column is not read.
                games.add(new SavedGame(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), new Date(c.getLong(5))));
            }
        }
        return games;
    }
}
