/*
 * Main menu handlers, each taking the clicked View, that open the one-player, two-player and
 * Bluetooth setup screens, start an analysis game straight away, and show the rules in a dialog.
 */
package u6;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.ChessActivity1P;
import dorvebex.games.turnBasedGames.chess.ChessActivity2P;
import dorvebex.games.turnBasedGames.chess.ChessActivity2P_BT;
import dorvebex.games.turnBasedGames.chess.android.R;

public abstract class MainMenuActivity extends BaseActivity {
    public void startActivity_1PlayerMode(View v) {
        startActivity(new Intent(this, ChessActivity1P.class));
    }

    public void startActivity_2PlayersMode(View v) {
        startActivity(new Intent(this, ChessActivity2P.class));
    }

    public void startActivity_2PlayersModeBT(View v) {
        startActivity(new Intent(this, ChessActivity2P_BT.class));
    }

    public void startActivity_AnalysisMode(View v) {
        // Analysis skips any setup screen: the game starts at once with the white and black labels
        // as names and the first player beginning.
        startGame(y6.GameMode.analysis, true, getString(R.string.white), getString(R.string.black));
    }

    public void showRules(View v) {
        new AlertDialog.Builder(this).setTitle(R.string.rules).setMessage(R.string.rulesText)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
