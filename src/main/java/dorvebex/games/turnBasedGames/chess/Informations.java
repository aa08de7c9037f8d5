/*
 * Shows the information string resource as the whole screen of an activity, in one plain text view
 * padded by 24 pixels on each side.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.chess.android.R;

public class Informations extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.information);
        text.setPadding(24, 24, 24, 24);
        setContentView(text);
    }
}
