/*
 * Player label for one side: side 0 gets white with black text, and any other side gets black with
 * white text.
 */
package w6;

import android.content.Context;
import android.graphics.Color;

public final class ChessPlayerBar extends y6.PlayerBar {
    public ChessPlayerBar(Context context, String name, int idxStartColour, Listener listener) {
        super(context, name, listener);
        setBackgroundColor(idxStartColour == 0 ? Color.WHITE : Color.BLACK);
        setTextColor(idxStartColour == 0 ? Color.BLACK : Color.WHITE);
        setPadding(12, 8, 12, 8);
    }
}
