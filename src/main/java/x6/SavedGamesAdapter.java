/*
 * Two-line list rows for saved games: players on the first line and date on the second.
 */
package x6;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

public final class SavedGamesAdapter extends ArrayAdapter<SavedGame> {
    public SavedGamesAdapter(Context context, List<SavedGame> games) {
        // The base adapter writes each game's string form into text1, and getView then replaces
        // it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, games);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = super.getView(pos, convertView, parent);
        SavedGame game = getItem(pos);
        ((TextView) view.findViewById(android.R.id.text1)).setText(game.player1 + " - " + game.player2);
        ((TextView) view.findViewById(android.R.id.text2)).setText(DateFormat.getInstance().format(game.date));
        return view;
    }
}
