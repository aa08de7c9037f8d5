/*
 * Base for the app's screens: it sets the given layout and offers two helpers. One reads a trimmed
 * text field and falls back to a string resource when it is blank. The other launches the game
 * screen with the mode as an ordinal, who begins, the player names and any notation extra this
 * screen was itself started with.
 */
package u6;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dorvebex.games.turnBasedGames.chess.ChessActivityGame;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getRootLayoutResId();

    public void onCreate(Bundle savedInstanceState, int layout, w6.ChessApp app) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    public String textOr(TextView view, int defaultResId) {
        String text = view.getText().toString().trim();
        return text.isEmpty() ? getString(defaultResId) : text;
    }

    public void startGame(y6.GameMode mode, boolean humanBegin, String... names) {
        startActivity(new Intent(this, ChessActivityGame.class)
                .putExtra("eGameMode", mode.ordinal())
                .putExtra("humanBegin", humanBegin)
                .putExtra("names", names)
                .putExtra("notation", getIntent().getStringExtra("notation")));
    }
}
