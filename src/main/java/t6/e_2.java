package t6;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class e_2 {
    public enum b_2 { None, RotatePieces, RotateBoard, FixOpponent }

    public final SharedPreferences sp;

    protected e_2(Context context) {
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public b_2 rotateGfxByTurn() {
        return b_2.values()[sp.getInt("rotate", 0)];
    }

    public boolean rotateGfxByTurnOnlyIn2PMode() {
        return is("rotate2P");
    }

    public boolean is(String key) {
        return sp.getBoolean(key, true);
    }
}
