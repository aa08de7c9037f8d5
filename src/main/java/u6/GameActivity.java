/*
 * Runs one game screen. It reads the mode, names and who begins from the launching intent, keeps
 * the board hidden while assets are copied, then builds the engine on its own thread, the game
 * view and its controller, the player bars, the move list and the button handlers. The controller
 * reports back through GameListener, which refreshes the list, dims the bar of the player not to
 * move, saves the game and shows the end-of-game dialog. While analysis is on, a main-thread
 * handler polls the engine twice a second. A static reference lets other code reach the live
 * screen.
 */
package u6;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.ChessActivity1PFromPos;
import dorvebex.games.turnBasedGames.chess.android.R;

import y6.Move;

public abstract class GameActivity extends BaseActivity implements t6.GameListener, ExceptionTracer {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this screen, so a
     * newer screen created before an older one is destroyed keeps its reference.
     */
    private static GameActivity s_instance;

    public String[] m_names;
    public y6.GameView m_gameView;
    public long m_idGame;
    public y6.Player[] m_vPlayers;
    public y6.GameMode m_eGameMode;
    public boolean m_bHumanBegin;
    public BTConnManager m_connManager_BT;
    public t6.GameEngine m_engine;
    private ListAdapter m_moveListAdapter;
    /**
     * Carries the repeating showAnalysis poll, so clearing all of its callbacks stops that poll.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    public static GameActivity instance() {
        return s_instance;
    }

    public abstract int getTotGameResIds();
    public abstract int[] getLoadingResIds();
    public abstract String getWinnerPlayerInformation();
    public abstract String getEndGamePlayerWinTitle();
    public abstract String getEndGamePlayerLoseTitle();
    public abstract String getEndGameDrawTitle();
    public abstract String getEndGameGenericTitle();
    public abstract String getRestartString();
    public abstract String getStringDraw();
    public abstract y6.PlayerBar createPlayerBar(String strPlayerName, int idxStartColour, y6.PlayerBar.Listener barListener);
    public abstract String getGoBackToGameString();
    public abstract void setEndedGame();
    public abstract String getExitString();
    public abstract String traceEventMsg();
    public abstract String getPlayerLoseWithComputerString();
    public abstract String getPlayerWinWithComputerString();
    public abstract int resBoardHolder();
    public abstract AsyncCopy createPrepareAssets();
    public abstract t6.GameEngine createEngine();
    public abstract float scoreScale();
    public abstract long createGameInDB();
    public abstract boolean updateGameInDB();
    public abstract void openFile(View v);
    public abstract int[] getBarResIds();
    public abstract y6.GameView createGameView(t6.GameEngine engine, Bundle saveInstanceState);
    public abstract int moveListResId();
    public abstract int analysedMoveResId();
    public abstract int analysedScoreResId();
    public abstract int getBoardResIds();
    public abstract int[] buttonResIds();
    public abstract ListAdapter createMoveListAdapter(y6.MoveList moveList);

    @Override
    public void onCreate(Bundle savedInstanceState, int layout, w6.ChessApp app) {
        super.onCreate(savedInstanceState, layout, app);
        s_instance = this;
        // The mode arrives as an ordinal, the form BaseActivity.startGame puts it in.
        m_eGameMode = y6.GameMode.getMode(getIntent().getIntExtra("eGameMode", 0));
        m_names = getIntent().getStringArrayExtra("names");
        // With no names extra, the white and black labels are used.
        if (m_names == null) {
            m_names = new String[] {getString(R.string.white), getString(R.string.black)};
        }
        m_bHumanBegin = getIntent().getBooleanExtra("humanBegin", true);
        // Only a bluetooth game takes the connection the Bluetooth menu left in
        // BTConnManager.s_current; in any other mode this stays null, which later decides the
        // draw-refused toast and the restart button.
        m_connManager_BT = m_eGameMode == y6.GameMode.bluetooth ? BTConnManager.s_current : null;
        final View game = findViewById(getTotGameResIds());
        game.setVisibility(View.GONE);
        // startGame runs only after copying has finished, on the UI thread; savedInstanceState is
        // captured for that later call.
        createPrepareAssets().execute(this, () -> {
            game.setVisibility(View.VISIBLE);
            startGame(savedInstanceState);
        });
    }

    private void startGame(Bundle savedInstanceState) {
        m_engine = createEngine();
        // The engine is prepared before its thread starts and before the view and controller are
        // built on it.
        m_engine.prepareEngine();
        // The engine's run loop gets its own thread; onDestroy stops it through exits.
        new Thread(m_engine).start();
        m_gameView = createGameView(m_engine, savedInstanceState);
        ((ViewGroup) findViewById(resBoardHolder())).addView(m_gameView);
        final y6.GameController game = m_gameView.controller();
        m_vPlayers = game.m_vPlayers;
        // i counts bars actually created, so ids of 0 are skipped and at most two bars are made,
        // in player order: ids {0, a, b} give player 0 a bar in a and player 1 one in b.
        int i = 0;
        for (int id : getBarResIds()) {
            if (id != 0 && i < 2) {
                m_vPlayers[i].barPlayer = createPlayerBar(m_names[i], i, null);
                ((ViewGroup) findViewById(id)).addView(m_vPlayers[i++].barPlayer);
            }
        }
        ((ListView) findViewById(moveListResId())).setAdapter(m_moveListAdapter = createMoveListAdapter(game.currentLine()));
        // Matched by position with buttonResIds: undo, resign, offer draw, analysis toggle, open
        // file, step back, step forward. That array must list buttons in this order, hold at most
        // seven ids, and its fourth must be a Checkable.
        View.OnClickListener[] listeners = {
            v -> game.undo(),
            v -> game.resign(),
            v -> {
                // A true offer ends the game as a draw (-1). A false one shows a refusal toast,
                // except in Bluetooth games, where the peer's answer arrives later over the
                // connection.
                if (game.offerDraw()) {
                    game.end(-1);
                } else if (m_connManager_BT == null) {
                    Toast.makeText(this, R.string.drawRefused, Toast.LENGTH_SHORT).show();
                }
            },
            v -> {
                // Calling showAnalysis again starts the poll when the toggle is on and stops it
                // when off.
                game.setAnalyze(((Checkable) v).isChecked());
                showAnalysis();
            },
            this::openFile,
            v -> game.step(-1),
            v -> game.step(1)
        };
        // After the handlers are wired, the toggle is set to the controller's analysis flag, which
        // AnalysisController turns on from the start.
        int[] buttons = buttonResIds();
        for (i = 0; i < buttons.length; ++i) {
            findViewById(buttons[i]).setOnClickListener(listeners[i]);
        }
        ((Checkable) findViewById(buttons[3])).setChecked(game.m_bAnalyze);
        // The game row is created before the position from the intent is loaded.
        m_idGame = createGameInDB();
        // Loads the position sent through the notation extra, as playFromPosition sends it.
        m_gameView.setFromNotation(getIntent().getStringExtra("notation"));
        showAnalysis();
    }

    private void showAnalysis() {
        // Pending polls are dropped first, so repeated calls never leave two loops running.
        m_handler.removeCallbacksAndMessages(null);
        y6.GameController game = m_gameView.controller();
        if (game.m_bAnalyze) {
            // The shown score is the engine's first best score times scoreScale, so 150 at a scale
            // of 0.01 shows 1.5.
            Move move = game.AnalyzeMove();
            ((TextView) findViewById(analysedMoveResId())).setText(move == null ? "" : move.toString());
            ((TextView) findViewById(analysedScoreResId())).setText(String.valueOf(m_engine.getCurrentBestScore()[0] * scoreScale()));
            // Reschedules itself every 500 ms while analysis stays on; once it is off, the next
            // call posts nothing and the loop ends.
            m_handler.postDelayed(this::showAnalysis, 500);
        }
    }

    @Override
    public void updateMovesListView() {
        ((ArrayAdapter<?>) m_moveListAdapter).notifyDataSetChanged();
        for (int i = 0; i < 2; ++i) {
            // Full opacity for the player to move, half for the other.
            m_vPlayers[i].barPlayer.setAlpha(i == m_gameView.gameStatus().getPlayerToMove() ? 1.0f : 0.5f);
        }
        // Every move-list refresh also saves the game.
        updateGameInDB();
    }

    @Override
    public void endGame(int winner) {
        setEndedGame();
        // winner is a player index, or negative for a draw; won holds only when that player is a
        // human.
        boolean won = winner >= 0 && m_vPlayers[winner].kind == y6.Player.Kind.Human;
        // A draw gets the draw title; a single-player game gets the win or lose text against the
        // computer; a Bluetooth game gets the win or lose titles; any other mode, such as two
        // players on one device, gets the generic title.
        String title = winner < 0 ? getEndGameDrawTitle()
                : m_eGameMode == y6.GameMode.singlePlayer ? (won ? getPlayerWinWithComputerString() : getPlayerLoseWithComputerString())
                : m_eGameMode == y6.GameMode.bluetooth ? (won ? getEndGamePlayerWinTitle() : getEndGamePlayerLoseTitle())
                : getEndGameGenericTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(winner < 0 ? getStringDraw() : String.format(getWinnerPlayerInformation(), m_names[winner]))
                .setNegativeButton(getExitString(), (d, w) -> finish())
                .setNeutralButton(getGoBackToGameString(), null);
        // Restart is offered only without a Bluetooth connection; it finishes this screen and
        // relaunches the same intent, so mode, names and notation repeat.
        if (m_connManager_BT == null) {
            builder.setPositiveButton(getRestartString(), (d, w) -> {
                finish();
                startActivity(getIntent());
            });
        }
        builder.show();
    }

    public void playFromPosition(View v) {
        // The current position goes out as the notation extra, which BaseActivity.startGame
        // forwards into the next game it starts.
        startActivity(new Intent(this, ChessActivity1PFromPos.class).putExtra("notation", m_gameView.notation()));
    }

    @Override
    public void traceException(Exception e, boolean bFatal) {
        traceException(e, bFatal, null);
    }

    public void traceException(Throwable e, boolean bFatal, String message) {
        // The optional message is appended to traceEventMsg; the exception is logged whether fatal
        // or not.
        Log.e("chess", traceEventMsg() + (message == null ? "" : message), e);
    }

    @Override
    public void onPause() {
        super.onPause();
        // m_gameView stays null until asset copying has finished and the game has started, so a
        // pause before then saves nothing.
        if (m_gameView != null) {
            updateGameInDB();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the analysis poll, then the engine, then any Bluetooth connection.
        m_handler.removeCallbacksAndMessages(null);
        if (m_engine != null) {
            m_engine.exits();
        }
        if (m_connManager_BT != null) {
            m_connManager_BT.close();
        }
        if (s_instance == this) {
            s_instance = null;
        }
    }
}
