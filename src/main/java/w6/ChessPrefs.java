/*
 * Typed reads of chess settings. The level defaults to 50, the time per move to 10 and the board
 * type to 0. The pieces type is always 0, and every instance() call builds a new object.
 */
package w6;

import android.content.Context;

public final class ChessPrefs extends t6.GamePrefs {
    private ChessPrefs(Context context) {
        super(context);
    }

    public static ChessPrefs instance(Context context) {
        return new ChessPrefs(context);
    }

    public int getLevel() {
        return sp.getInt("level", 50);
    }

    public int getTimeXMove() {
        return sp.getInt("time", 10);
    }

    public byte getBoardType() {
        return (byte) sp.getInt("board", 0);
    }

    public byte getPiecesType() {
        return 0;
    }

    public boolean showCoordinates() {
        return is("coordinates");
    }
}
