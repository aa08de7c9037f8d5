/*
 * Setup screen for two players on one device: two name fields, a button that swaps their contents,
 * and a start button that launches a two-player game where player one begins and blank names fall
 * back to default labels.
 */
package u6;

import android.os.Bundle;
import android.widget.EditText;

import dorvebex.games.turnBasedGames.chess.android.R;

public abstract class Menu2PActivity extends BaseActivity {
    public abstract int resStartBtn();

    public abstract int[] resPlayersNames();

    public abstract int resSwapBtn();

    @Override
    public void onCreate(Bundle savedInstanceState, int layout, w6.ChessApp app) {
        super.onCreate(savedInstanceState, layout, app);
        final EditText name1 = findViewById(resPlayersNames()[0]), name2 = findViewById(resPlayersNames()[1]);
        findViewById(resSwapBtn()).setOnClickListener(v -> {
            // The first text is kept as a String before that field is overwritten.
            String name = name1.getText().toString();
            name1.setText(name2.getText());
            name2.setText(name);
        });
        findViewById(resStartBtn()).setOnClickListener(v -> startGame(y6.GameMode.twoPlayers, true,
                textOr(name1, R.string.player1), textOr(name2, R.string.player2)));
    }
}
