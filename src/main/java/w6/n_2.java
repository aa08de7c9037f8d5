package w6;

import android.content.Context;

public final class n_2 extends t6.e_2 {
    private n_2(Context context) {
        super(context);
    }

    public static n_2 instance(Context context) {
        return new n_2(context);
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
