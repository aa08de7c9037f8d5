package w6;

import android.content.Context;
import android.graphics.Color;

public final class j_2 extends y6.a_2 {
    public j_2(Context context, String name, int idxStartColour, d_2 listener) {
        super(context, name, listener);
        setBackgroundColor(idxStartColour == 0 ? Color.WHITE : Color.BLACK);
        setTextColor(idxStartColour == 0 ? Color.BLACK : Color.WHITE);
        setPadding(12, 8, 12, 8);
    }
}
