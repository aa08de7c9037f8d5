/*
 * TextView that shows a player's name, set at construction through setName and replaced by calling
 * setName again.
 */
package y6;

import android.content.Context;
import android.widget.TextView;

public class PlayerBar extends TextView {
    public interface Listener {
    }

    public PlayerBar(Context context, String name, Listener listener) {
        super(context);
        setName(name);
    }

    public void setName(String name) {
        setText(name);
    }
}
