/*
 * Runs the chess game screen on top of GameActivity. It picks the game or analysis layout from the
 * intent, builds the native engine with the saved level and an opening-book path, and wraps that
 * engine in a controller chosen by game mode inside a ChessBoardView. It also keeps each game in
 * the games database: a row is inserted with the two player names, then updated with the move
 * notation, or deleted when there is none. openFile lists saved games in a dialog whose listener
 * saves the current game before loading the picked one, or shows a game's details so it can be
 * opened or deleted.
 */
package dorvebex.games.turnBasedGames.chess;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import u6.AsyncCopy;
import u6.GameActivity;

import w6.AnalysisController;
import w6.BluetoothController;
import w6.ChessPlayerBar;
import w6.ChessPrefs;
import w6.MoveListAdapter;

import y6.GameView;
import y6.MoveList;

public class ChessActivityGame extends GameActivity {

    @Override
    public int getTotGameResIds() {
        return R.id.game;
    }
    @Override
    public int[] getLoadingResIds() {
        // No loading views at this level; the ids used while copying assets come from
        // ChessAsyncCopy.getLoadingResIds.
        return null;
    }
    @Override
    public String getWinnerPlayerInformation() {
        return getString(R.string.endgamePlayerWinInformation);
    }
    @Override
    public String getEndGamePlayerWinTitle() {
        return getString(R.string.endgamePlayerWin);
    }
    @Override
    public String getEndGamePlayerLoseTitle() {
        return getString(R.string.endgamePlayerLose);
    }
    @Override
    public String getEndGameDrawTitle() {
        return getString(R.string.endgameDraw);
    }
    @Override
    public String getEndGameGenericTitle() {
        return getString(R.string.endgameGenericTitle);
    }
    @Override
    public String getRestartString() {
        return getString(R.string.restart);
    }
    @Override
    public String getStringDraw() {
        return getString(R.string.draw);
    }
    @Override
    public y6.PlayerBar createPlayerBar(String strPlayerName, int idxStartColour, y6.PlayerBar.Listener barListener) {
        // Chess-specific bar for one player, built from the name, the starting colour index and
        // the base's listener.
        return new ChessPlayerBar(this, strPlayerName, idxStartColour, barListener);
    }
    @Override
    public String getGoBackToGameString() {
        return getString(R.string.goBackToGame);
    }
    @Override
    public void setEndedGame() {
        // no implementation
    }
    @Override
    public String getExitString() {
        return getString(R.string.exit);
    }
    @Override
    public String traceEventMsg() {
        return "";
    }
    @Override
    public String getPlayerLoseWithComputerString() {
        return getString(R.string.endgamePlayerLose);
    }
    @Override
    public String getPlayerWinWithComputerString() {
        return getString(R.string.endgamePlayerWin);
    }
    @Override
    public int resBoardHolder() {
        return R.id.board_holder;
    }
    @Override
    public AsyncCopy createPrepareAssets() {
        return new ChessAsyncCopy();
    }
    @Override
    public t6.GameEngine createEngine() {
        // Level comes from preferences; ChessEngine.setLevel clamps it to 0..100, so an
        // out-of-range stored value still yields a valid level.
        int engineLevel = ChessPrefs.instance(this).getLevel();
        // The book is expected as opening.db in the app's private files folder; only the path is
        // passed, and nothing here checks that the file exists.
        String openingBook = getFilesDir().getAbsolutePath() + "/opening.db";
        return new ChessEngine(engineLevel, openingBook);
    }

    @Override
    public float scoreScale() {
        // Engine scores are multiplied by this: a raw 250 becomes 2.5 and -40 becomes -0.4.
        return 1.0f/100.0f;
    }

    /**
     * Describes the asset copy to the base AsyncCopy: the source folder, the file names found in
     * it and the loading views to show.
     */
    public final class ChessAsyncCopy extends AsyncCopy {

        private ChessAsyncCopy() {
        }

        @Override
        public final String assetsPath() {
            return "book/";
        }

        @Override
        public final List<String> getFilesToCopy() {
            String path = assetsPath();
            try {
                // Keeps the first four characters, so "book/" becomes "book" without the slash
                // before listing. assetsPath must keep at least four characters, or subSequence
                // throws an exception that is not caught here.
                path = (String) path.subSequence(0, 4);
                return Arrays.asList(ChessActivityGame.this.getResources().getAssets().list(path));
            } catch (IOException e) {
                ChessActivityGame.this.traceException(e, false, "Chess_AsyncCopyKB - Listing assets files in "+path+" folder");
                // null means the folder could not be listed; the failure has already been traced
                // as non-fatal.
                return null;
            }
        }

        @Override
        public final int[] getLoadingResIds() {
            return new int[] {R.id.pbLoading, R.id.tvLoading, R.id.loading};
        }
    }
    @Override
    public long createGameInDB() {
        x6.GamesDB db = new x6.GamesDB(this);
        // New row with both names, no notation yet, 0 and the current time. The returned id is the
        // row that the update and delete calls below address through m_idGame.
        return db.insert(m_names[0], m_names[1], null, 0L, new Date());
    }

    @Override
    public boolean updateGameInDB() {
        try {
            x6.GamesDB db = new x6.GamesDB(this);
            // Without a game view the notation stays null, and the row is deleted below.
            String notation = m_gameView != null ? m_gameView.notation() : null;
            if (notation != null) {
                // Overwrites the row named by m_idGame with the current names and the full
                // notation.
                db.update(m_idGame, m_names[0], m_names[1], notation, 0L);
            } else {
                // nothing to save: drop the stored game
                db.delete(m_idGame);
            }
            return true;
        } catch (Exception ex) {
            // Any failure, including opening the database, is traced as non-fatal and reported as
            // false instead of being thrown.
            traceException(ex, false, "cannot update the game in DB");
            return false;
        }
    }

    /**
     * Handles the saved-games list: a tap opens the game at once, and a long press shows its
     * details first. The dialog field is the list dialog, closed after a game is opened or
     * deleted; it may be null.
     */
    public final class ListItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        public DialogInterface dialog;
        public ListItemListener(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onItemClick(AdapterView<?> list, View view, int pos, long arg3) {
            // Saves the game on screen under its current id before openGame changes m_idGame, so
            // its moves are not lost.
            updateGameInDB();
            x6.SavedGame item = (x6.SavedGame) list.getAdapter().getItem(pos);
            openGame(item);
        }

        @Override
        public final boolean onItemLongClick(AdapterView<?> list, View view, int pos, long arg3) {
            // The entry is kept final so the button handler below opens or deletes the same
            // long-pressed game.
            final x6.SavedGame item = (x6.SavedGame) list.getAdapter().getItem(pos);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int btn) {
                    // Every button first closes the details dialog; positive then opens the game,
                    // negative deletes it, and neutral only closes.
                    switch (btn) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.cancel();
                            openGame(item);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            // close the dialog
                            dialog.cancel();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            deleteGame(item);
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(ChessActivityGame.this);
            builder.setTitle(R.string.gameDetails);
            View dialogView = LayoutInflater.from(ChessActivityGame.this).inflate(R.layout.dialog_game, ChessActivityGame.this.findViewById(R.id.dialog_game_root));


            TextView tvPlayer1 = dialogView.findViewById(R.id.tvPlayer1);
            TextView tvPlayer2 = dialogView.findViewById(R.id.tvPlayer2);
            TextView tvNotation = dialogView.findViewById(R.id.tvNotation);
            tvPlayer1.setText(item.player1);
            tvPlayer2.setText(item.player2);

            // The date is optional: without one, or if formatting fails, the date field keeps the
            // text from its layout.
            if (item.date != null) {
                try {
                    TextView tvDate = dialogView.findViewById(R.id.tvDate);
                    tvDate.setText(DateFormat.getInstance().format(item.date));
                } catch (Exception ex) {
                    // the date is optional: leave it empty
                }
            }
            tvNotation.setText(item.notation);

            builder.setView(dialogView)
                    .setNegativeButton(R.string.deleteGame, listener)
                    .setPositiveButton(R.string.openGame, listener)
                    .setNeutralButton(R.string.cancel, listener);

            AlertDialog dialog = builder.create();// Create the AlertDialog object and show it
            dialog.show();
            return true;
        }
        /**
         * Loads a saved game. The id is set first, so later saves update this row; then the names
         * reach the player bars, the board is rebuilt from the notation, the list dialog closes
         * and the move list is refreshed.
         */
        public final void openGame(x6.SavedGame item) {

            m_idGame = item.id;
            m_names[0] = item.player1;
            m_names[1] = item.player2;

            // Exactly two players: m_names and m_vPlayers are read at indexes 0 and 1.
            for (int i = 0; i < 2; ++i) {
                m_vPlayers[i].barPlayer.setName(m_names[i]);
            }
            m_gameView.setFromNotation(item.notation);
            if (dialog != null){
                dialog.cancel();
            }
            updateMovesListView();
        }

        /**
         * Removes the row, closes the list dialog and reopens the list so it shows only the
         * remaining games. openFile never reads its view argument, so passing null is fine.
         */
        private void deleteGame(x6.SavedGame item) {
            x6.GamesDB db = new x6.GamesDB(getOuterActivity());
            db.delete(item.id);
            if (dialog != null){
                dialog.cancel();
            }
            getOuterActivity().openFile(null);
        }
        private ChessActivityGame getOuterActivity() {
            return ChessActivityGame.this;
        }
    }

    @Override
    public void openFile(View v) {
        x6.GamesDB db = new x6.GamesDB(this);
        // A null or empty result leads to the message branch instead of a list.
        List<x6.SavedGame> list = db.getTopList(0, 0L);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selectGame);
        AlertDialog dialog;
        if (list != null && list.size() > 0) {
            ListView listView = new ListView(this);
            listView.setAdapter(new x6.SavedGamesAdapter(this, list));
            builder.setView(listView);
            // Create the AlertDialog object
            dialog = builder.create();
            // The listener is built after create because it needs this dialog in order to close it
            // after opening or deleting a game.
            ListItemListener listener = new ListItemListener(dialog);
            listView.setOnItemClickListener(listener);
            listView.setOnItemLongClickListener(listener);
        }
        else {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // One TextView for each string, added in this order.
            int[] msgList = new int[] {R.string.noGamePresent, R.string.automaticallySavedGames};
            for (int id : msgList){
                TextView txt =  new TextView(this);
                txt.setText(id);
                linearLayout.addView(txt);
            }
            builder.setView(linearLayout);
            // Create the AlertDialog object
            dialog = builder.create();
        }
        dialog.show();
    }

    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // selectLayout runs before the base onCreate and reads only the intent, so the base
        // receives either the game layout or the analysis layout.
        super.onCreate(savedInstanceState, selectLayout(), w6.ChessApp.instance());
        mAdView = w6.ChessApp.instance().createAdView(this, false);
    }

    @Override
    public int[] getBarResIds() {
        // Slot order is left, right, top, bottom. In landscape the left and right slots are 0; in
        // portrait all four holders are supplied.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new int[]{0, 0, R.id.bar_top_holder, R.id.bar_bottom_holder};
        }
        return new int[]{R.id.bar_left_holder, R.id.bar_right_holder, R.id.bar_top_holder, R.id.bar_bottom_holder};
    }

    public int selectLayout() {
        int layout = R.layout.activity_game;
        try {
            Bundle bnd = getIntent().getExtras();
            // Missing extras make getInt throw, which falls into the catch; a missing key reads as
            // 0. Only analysis mode switches the layout; every other mode, and any failure, keeps
            // activity_game.
            y6.GameMode em = y6.GameMode.getMode(bnd.getInt("eGameMode", 0));
            if (y6.GameMode.analysis == em)
                layout = R.layout.activity_analysis;
        } catch (Exception ex) {
            traceException(ex, false, "cannot select layout between analysis and game");
        }
        return layout;
    }

    @Override
    public GameView createGameView(t6.GameEngine engine, Bundle saveInstanceState) {
        y6.GameController game;
        // The same status instance goes both to the controller and to ChessBoardView.
        final w6.ChessGameStatus status = new w6.ChessGameStatus();
        switch (m_eGameMode){
            case analysis:
                game = new AnalysisController(engine, status);
                break;
            case twoPlayers:
                game = new w6.TwoPlayersController(engine, status);
                break;
            case singlePlayer:
                // Time per move from preferences is multiplied by 1000, so 30 becomes 30000;
                // m_bHumanBegin is passed on unchanged.
                game = new w6.SinglePlayerController(engine, status, ChessPrefs.instance(this).getTimeXMove()*1000, m_bHumanBegin);
                break;
            case bluetooth:
                // Bluetooth games also receive the base's Bluetooth connection manager.
                game = new BluetoothController(engine, status, m_bHumanBegin, m_connManager_BT);
                break;
            default:
                // Any other mode is traced as non-fatal, and no view is created.
                traceException(new Exception(), false, "createGameView - game mode "+m_eGameMode.toString()+"unavailable");
                return null;
        }
        return new w6.ChessBoardView(this,
                this,
                game,
                status,
                saveInstanceState
        );
    }

    @Override
    public int moveListResId() {
        return R.id.moveList;
    }

    @Override
    public int analysedMoveResId() {
        return R.id.tvAnalysedMove;
    }

    @Override
    public int analysedScoreResId() {
        return R.id.tvAnalysedScore;
    }

    @Override
    public int getRootLayoutResId() {
        return R.id.rootLayout;
    }

    @Override
    public int getBoardResIds() {
        return R.id.board_holder;
    }

    @Override
    public int[] buttonResIds() {
        return new int[] {R.id.btnUndo, R.id.btnResign, R.id.btnOfferDraw, R.id.tbtnAnalyze, R.id.btnOpen, R.id.btnPrevMove, R.id.btnNextMove};
    }
    @Override
    public ListAdapter createMoveListAdapter(MoveList moveList) {
        return new MoveListAdapter(this, moveList);
    }
}
