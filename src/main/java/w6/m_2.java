package w6;

import android.content.Context;
import android.widget.ArrayAdapter;

import y6.n_2;
import y6.o_2;

public final class m_2 extends ArrayAdapter<n_2> {
    public m_2(Context context, o_2 moveList) {
        super(context, android.R.layout.simple_list_item_1, moveList);
    }
}
