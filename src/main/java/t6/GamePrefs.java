/*
 * Reads game settings from the app-private "settings" shared preferences, which GamePrefs
 * subclasses and the settings dialog share.
 */
package t6;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class GamePrefs {
    public enum Rotation { None, RotatePieces, RotateBoard, FixOpponent }

    public final SharedPreferences sp;

    protected GamePrefs(Context context) {
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public Rotation rotateGfxByTurn() {
        // The stored int is a Rotation ordinal; the default 0 means None.
        return Rotation.values()[sp.getInt("rotate", 0)];
    }

    public boolean rotateGfxByTurnOnlyIn2PMode() {
        return is("rotate2P");
    }

    public boolean is(String key) {
        // Every boolean setting counts as on until it has been stored as false.
        return sp.getBoolean(key, true);
    }
}
