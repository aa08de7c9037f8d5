/*
 * Plays whole games through the game activity under Robolectric, tapping board squares with Play
 * and clicking the activity's buttons. It covers single player against the engine, two players on
 * one device, promotion, stepping through a line, analysis mode and the store of saved games.
 * Results are read from the game view's notation and controller, from the dialogs the game opens,
 * and from x6.GamesDB for what was saved. The last test drives the board view's surface and
 * drawing by hand, to check that a capture animation finishes with its sound and vibration.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.android.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static AlertDialog dialog() {
        // until with a condition that already holds still idles the main looper once, so a dialog
        // posted by the click is shown before it is read.
        Play.until(() -> true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static android.view.View openList(ChessActivityGame game) {
        game.findViewById(R.id.btnOpen).performClick();
        // The open dialog's content is the first child of the appcompat custom frame: a ListView
        // of saved games when any exist, otherwise a group of message texts.
        return ((android.view.ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void singlePlayerEngineAnswersFromTheBookThenUndoAndResign() {
        // commit writes the preferences synchronously, so the game built next reads level 0 and
        // time 5.
        w6.ChessPrefs.instance(RuntimeEnvironment.getApplication()).sp.edit().putInt("level", 0).putInt("time", 5).commit();
        ChessActivityGame game = Play.game(y6.GameMode.singlePlayer, null);
        // An illegal move is rejected: nothing is recorded and the notation stays null.
        Play.move(game, "e2e6");
        assertNull(game.m_gameView.notation());
        Play.move(game, "e2e4");
        // The engine answers on its own thread; waiting for two moves in the line waits for its
        // reply.
        Play.until(() -> game.m_gameView.controller().currentLine().size() == 2);
        assertTrue(List.of("e7e5", "c7c5", "e7e6", "c7c6").contains(game.m_gameView.controller().currentLine().get(1).toString()));
        // By now the opening book sits in the app's files directory.
        assertTrue(new java.io.File(game.getFilesDir(), "opening.db").exists());

        game.findViewById(R.id.btnUndo).performClick();
        // One undo takes back both the engine's reply and the human move, leaving an empty line
        // with the human to move.
        assertNull(game.m_gameView.notation());
        assertTrue(game.m_gameView.isWaitingForMove());

        game.findViewById(R.id.btnResign).performClick();
        // In single-player mode, resigning ends the game with a loss dialog.
        assertEquals("You lose", title(dialog()));
    }

    @Test
    public void twoPlayersAlternateUntilMate() {
        ChessActivityGame game = Play.game(y6.GameMode.twoPlayers, null);
        String[] moves = {"f2f3", "e7e5", "g2g4", "d8h4"};
        for (int i = 0; i < moves.length; ++i) {
            // The side to move alternates 0, 1, 0, 1 with the plies.
            assertEquals(i % 2, game.m_gameView.gameStatus().getPlayerToMove());
            Play.move(game, moves[i]);
        }
        assertEquals("f2f3 e7e5 g2g4 d8h4", game.m_gameView.notation());
        // d8h4 mates, and the game ends by itself with a dialog and accepts no further input.
        AlertDialog end = dialog();
        assertEquals("Game over", title(end));
        assertEquals("Black wins", ((TextView) end.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!game.m_gameView.isWaitingForMove());
    }

    @Test
    public void promotionAsksForThePiece() {
        // The given line leaves a white pawn on b7, so b7a8 takes the rook on the last rank.
        ChessActivityGame game = Play.game(y6.GameMode.twoPlayers, "a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6");
        Play.move(game, "b7a8");
        // Play.move sends only the two squares, so the piece is chosen in the promotion dialog.
        Play.until(() -> true);
        for (int id : new int[] {R.id.btnQueen, R.id.btnRook, R.id.btnBishop, R.id.btnKnight}) {
            TextView button = ShadowDialog.getLatestDialog().findViewById(id);
            // Each of the four piece buttons must fit its label on one line.
            assertTrue(button.getLayout().getLineWidth(0) <= button.getLayout().getWidth());
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnKnight).performClick();
        // Choosing the knight puts 2 on a8 and writes the move with an n suffix.
        assertEquals(2, ((w6.ChessGameStatus) game.m_gameView.gameStatus()).getPiece(Play.square("a8")));
        assertTrue(game.m_gameView.notation().endsWith("b7a8n"));
        assertTrue(((w6.ChessBoardView) game.m_gameView).promotion((byte) 6, 0) && !((w6.ChessBoardView) game.m_gameView).promotion((byte) 2, 0));
    }

    @Test
    public void stepsThroughTheLineAndAgreesADraw() {
        ChessActivityGame game = Play.game(y6.GameMode.twoPlayers, "e2e4 e7e5");
        // Stepping back shows the line up to e2e4, with Black to move; e7e5 is kept and
        // btnNextMove restores it.
        game.findViewById(R.id.btnPrevMove).performClick();
        assertEquals("e2e4", game.m_gameView.notation());
        assertEquals(1, game.m_gameView.gameStatus().getPlayerToMove());
        game.findViewById(R.id.btnNextMove).performClick();
        assertEquals("e2e4 e7e5", game.m_gameView.notation());
        // With both players on one device, a draw offer ends the game at once with a draw dialog.
        game.findViewById(R.id.btnOfferDraw).performClick();
        assertEquals("Draw", title(dialog()));
    }

    @Test
    public void savedGamesAreListedOpenedAndDeleted() {
        ChessActivityGame first = Play.game(y6.GameMode.twoPlayers, null);
        Play.move(first, "e2e4");
        // A game is saved automatically after its first move; getTopList(0, 0L) reads the stored
        // games back.
        assertEquals("e2e4", new x6.GamesDB(first).getTopList(0, 0L).get(0).notation);

        ChessActivityGame game = Play.game(y6.GameMode.twoPlayers, null);
        Play.move(game, "d2d4");
        ListView list = (ListView) openList(game);
        // Both games are listed, each with one move.
        assertEquals(2, list.getCount());
        // populateItems creates the row views so that getChildAt can return one for the click.
        shadowOf(list).populateItems();
        // Row 1 holds the older game: opening it loads e2e4 into the current activity, which takes
        // over the first game's id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("e2e4", game.m_gameView.notation());
        assertEquals(first.m_idGame, game.m_idGame);

        list = (ListView) openList(game);
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Long-pressing a row asks for confirmation, and its negative button deletes the game,
        // taking the store from two games to one.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Play.until(() -> true);
        assertEquals(1, new x6.GamesDB(game).getTopList(0, 0L).size());
    }

    @Test
    public void onlyGamesWithMovesAreSaved() {
        // Menu child 1 opens the two-player setup, as MenuTest also checks.
        ChessActivityMain main = Robolectric.setupActivity(ChessActivityMain.class);
        ((android.view.ViewGroup) main.findViewById(R.id.rootLayout)).getChildAt(1).performClick();
        ChessActivity2P setup = Robolectric.buildActivity(ChessActivity2P.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.button_start).performClick();
        Intent intent = shadowOf(setup).getNextStartedActivity();
        ChessActivityGame game = Play.game(intent);
        android.view.ViewGroup messages = (android.view.ViewGroup) openList(game);
        // A new game with no moves is not stored, so the open dialog shows the two messages in
        // place of a list.
        assertEquals(game.getString(R.string.noGamePresent), ((TextView) messages.getChildAt(0)).getText().toString());
        assertEquals(game.getString(R.string.automaticallySavedGames), ((TextView) messages.getChildAt(1)).getText().toString());

        Play.move(game, "e2e4");
        ListView list = (ListView) openList(game);
        assertEquals(1, list.getCount());
        // List items are the stored SavedGame records themselves.
        assertEquals("e2e4", ((x6.SavedGame) list.getItemAtPosition(0)).notation);
        game.findViewById(R.id.btnUndo).performClick();
        Play.move(game, "d2d4");
        // Undo and d2d4 change the same game; Play.game then opens a new, moveless game from the
        // same intent.
        Play.game(intent);
        List<x6.SavedGame> saved = new x6.GamesDB(game).getTopList(0, 0L);
        // Still one record, now d2d4: the game's entry was rewritten rather than added, and the
        // empty game stored nothing.
        assertEquals(1, saved.size());
        assertEquals("d2d4", saved.get(0).notation);
    }

    @Test
    public void analysisShowsBestMoveAndScoreAndPlaysOnFromThePosition() {
        ChessActivityGame game = Play.game(y6.GameMode.analysis, "e2e4 e7e5 f1c4 b8c6 d1h5 g8f6");
        TextView move = game.findViewById(R.id.tvAnalysedMove);
        // Analysis runs in the background; the view shows h5f7 as best move, then a score above
        // 100 once the search gets there.
        Play.until(() -> move.getText().toString().equals("h5f7"));
        Play.until(() -> Float.parseFloat(((TextView) game.findViewById(R.id.tvAnalysedScore)).getText().toString()) > 100);
        ((android.view.ViewGroup) game.findViewById(R.id.rootLayout).getParent()).getChildAt(0).performClick();
        // Clicking the first child of rootLayout's parent started an activity carrying the current
        // notation, so play can go on from this position.
        assertEquals("e2e4 e7e5 f1c4 b8c6 d1h5 g8f6", shadowOf(game).getNextStartedActivity().getStringExtra("notation"));
    }

    @Test
    public void boardDrawsItsPiecesAndACaptureSlidesWithSoundAndVibration() throws Exception {
        ChessActivityGame game = Play.game(y6.GameMode.twoPlayers, "e2e4 d7d5");
        w6.ChessBoardView view = (w6.ChessBoardView) game.m_gameView;
        // Calls the surface callbacks itself with the view's measured size, so the view has a
        // surface and dimensions to draw with.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        view.prepareOfflineDraws();
        // prepareOfflineDraws fills m_vPieces, and no slot may stay null.
        assertFalse(Arrays.asList(view.m_vPieces).contains(null));
        w6.ChessMove capture = new w6.ChessMove();
        // The move is built from its coordinate list: the pawn on e4 takes on d5.
        capture.getCoordinates().addAll(List.of(Play.square("e4"), Play.square("d5")));
        view.setCurrentMove(capture);
        // drawMove does not return until the slide is drawn, so it runs on a thread the test
        // watches.
        Thread animation = new Thread(() -> view.drawMove(view.gameStatus()));
        animation.start();
        while (animation.isAlive()) {
            // Robolectric's clock moves only when told, so each pass advances it 20 ms while the
            // animation thread runs, and the short real sleep lets that thread draw.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(view, "m_soundPool")).wasResourcePlayed(R.raw.movetake));
        // A capture plays the movetake sound and vibrates for 50 ms.
        assertEquals(50, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
