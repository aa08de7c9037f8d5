package y6;

import android.content.Context;
import android.widget.TextView;

public class a_2 extends TextView {
    public interface d_2 {
    }

    public a_2(Context context, String name, d_2 listener) {
        super(context);
        setName(name);
    }

    public void setName(String name) {
        setText(name);
    }
}
