/*
 * Tests the menu and setup screens: which activity each main-menu button starts, how the
 * one-player and two-player setups fill the game intent and store preferences, starting from a
 * given position, and the settings dialog. Each screen is built with Robolectric, clicked through
 * its views and judged by the intent it starts, which started pops from the shadow activity's
 * queue. Where a game is needed, Play.game builds it from that intent.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static Intent started(Activity activity) {
        // Pops the next started intent, so each call sees the following one, or null if nothing
        // was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensEveryScreen() {
        ChessActivityMain main = Robolectric.setupActivity(ChessActivityMain.class);
        ViewGroup menu = main.findViewById(R.id.rootLayout);
        // Children 0 to 3 of rootLayout start these screens in this order; child 4 is not clicked
        // here.
        Class<?>[] screens = {ChessActivity1P.class, ChessActivity2P.class, ChessActivity2P_BT.class, ChessActivityGame.class};
        for (int i = 0; i < screens.length; ++i) {
            menu.getChildAt(i).performClick();
            Intent intent = started(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            System.out.println("main menu button '" + ((TextView) menu.getChildAt(i)).getText() + "' opens " + screens[i].getSimpleName());
        }
        // Child 5 starts Informations; built from that intent, its content is a single text
        // holding the information string.
        menu.getChildAt(5).performClick();
        Intent info = started(main);
        assertEquals(Informations.class.getName(), info.getComponent().getClassName());
        Activity infoScreen = Robolectric.buildActivity(Informations.class, info).setup().get();
        TextView text = (TextView) ((ViewGroup) infoScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(main.getString(R.string.information), text.getText().toString());
        // Child 6 shows the rules in a dialog instead of starting an activity.
        menu.getChildAt(6).performClick();
        assertEquals(main.getString(R.string.rulesText), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The ad view is the menu's last child.
        assertTrue(menu.getChildAt(menu.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void analysisButtonStartsAnalysisMode() {
        ChessActivityMain main = Robolectric.setupActivity(ChessActivityMain.class);
        ((ViewGroup) main.findViewById(R.id.rootLayout)).getChildAt(3).performClick();
        // Child 3 starts the game activity directly, and the game opens in analysis mode with
        // analysis switched on.
        ChessActivityGame game = Play.game(started(main));
        assertEquals(y6.GameMode.analysis, game.m_gameView.controller().getGameMode());
        assertTrue(game.m_gameView.controller().m_bAnalyze);
    }

    @Test
    public void onePlayerSetupStoresLevelAndTimeWithinBounds() {
        ChessActivity1P setup = Robolectric.setupActivity(ChessActivity1P.class);
        SeekBar level = setup.findViewById(R.id.seekbar_level);
        level.setProgress(99);
        setup.findViewById(R.id.btnPlusLevel).performClick();
        // Level stops at 100: from 99 the first plus gives 100 and the second leaves it there.
        setup.findViewById(R.id.btnPlusLevel).performClick();
        assertEquals("100", ((TextView) setup.findViewById(R.id.label_level_value)).getText().toString());
        for (int i = 0; i < 30; ++i) {
            setup.findViewById(R.id.btnMinusTime).performClick();
        }
        // Thirty minus clicks reach the lowest time, 5, and it stays there.
        assertEquals("5", ((TextView) setup.findViewById(R.id.label_time_value)).getText().toString());
        // From 5, one plus gives 10, as the stored value shows below.
        setup.findViewById(R.id.btnPlusTime).performClick();
        // Letting the engine start makes humanBegin false and puts Android first in names.
        setup.findViewById(R.id.radio_start_android).performClick();
        setup.findViewById(R.id.button_start).performClick();
        Intent intent = started(setup);
        assertEquals(y6.GameMode.singlePlayer.ordinal(), intent.getIntExtra("eGameMode", -1));
        assertFalse(intent.getBooleanExtra("humanBegin", true));
        assertArrayEquals(new String[] {"Android", "Player"}, intent.getStringArrayExtra("names"));
        w6.ChessPrefs prefs = w6.ChessPrefs.instance(setup);
        // The chosen level and time are stored in ChessPrefs and read back as 100 and 10.
        assertEquals(100, prefs.getLevel());
        assertEquals(10, prefs.getTimeXMove());
    }

    @Test
    public void fromPositionStartsTheGameFromTheGivenMoves() {
        // The position comes in as a notation extra of coordinate moves separated by spaces.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChessActivity1PFromPos.class).putExtra("notation", "d2d4 d7d5");
        ChessActivity1PFromPos setup = Robolectric.buildActivity(ChessActivity1PFromPos.class, intent).setup().get();
        ((EditText) setup.findViewById(R.id.etUsername)).setText("Ann");
        setup.findViewById(R.id.button_start).performClick();
        ChessActivityGame game = Play.game(started(setup));
        assertEquals("d2d4 d7d5", game.m_gameView.notation());
        assertEquals("Ann", game.m_names[0]);
        // The game goes on from the given moves with White to move, and the board waits for Ann,
        // the first name.
        assertTrue(game.m_gameView.isWaitingForMove());
    }

    @Test
    public void twoPlayersSwapNamesAndFallBackToDefaults() {
        ChessActivity2P setup = Robolectric.setupActivity(ChessActivity2P.class);
        ((EditText) setup.findViewById(R.id.etUsername1)).setText("Ann");
        // Swap exchanges the two name fields; the field left empty falls back to its default,
        // giving Player 1 then Ann.
        setup.findViewById(R.id.btnSwapArrows).performClick();
        setup.findViewById(R.id.button_start).performClick();
        Intent intent = started(setup);
        assertEquals(y6.GameMode.twoPlayers.ordinal(), intent.getIntExtra("eGameMode", -1));
        assertArrayEquals(new String[] {"Player 1", "Ann"}, intent.getStringArrayExtra("names"));
    }

    @Test
    public void settingsArePersistedAndTurnTheNextBoard() {
        ChessActivityMain main = Robolectric.setupActivity(ChessActivityMain.class);
        // Called directly with a null view, and the dialog opens all the same.
        main.settingsButton(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spRotate)).setSelection(2);
        ((CheckBox) dialog.findViewById(R.id.cbRotate2P)).setChecked(false);
        // Rotation choice 2 is stored as Rotation.RotateBoard when the positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until(() -> !dialog.isShowing());
        assertEquals(t6.GamePrefs.Rotation.RotateBoard, w6.ChessPrefs.instance(main).rotateGfxByTurn());

        ChessActivityGame game = Play.game(y6.GameMode.twoPlayers, null);
        assertFalse(game.m_gameView.isSwapSides());
        Play.move(game, "e2e4");
        // With RotateBoard, the next two-player board starts unturned and turns once Black is to
        // move.
        assertTrue(game.m_gameView.isSwapSides());
        Play.move(game, "e7e5");
        // e7e5 lands on the right squares on the turned board, because Play.touch maps squares
        // through rotateLogical.
        assertEquals("e2e4 e7e5", game.m_gameView.notation());
    }
}
