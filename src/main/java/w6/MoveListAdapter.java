/*
 * List adapter that shows each move in a MoveList as one simple text row, using the move's string
 * form.
 */
package w6;

import android.content.Context;
import android.widget.ArrayAdapter;

import y6.Move;
import y6.MoveList;

public final class MoveListAdapter extends ArrayAdapter<Move> {
    public MoveListAdapter(Context context, MoveList moveList) {
        super(context, android.R.layout.simple_list_item_1, moveList);
    }
}
