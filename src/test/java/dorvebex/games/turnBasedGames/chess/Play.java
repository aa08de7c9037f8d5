/*
 * Helpers shared by the activity tests: poll a condition while driving the main looper, open a
 * game activity and wait for its board, and enter moves by tapping board squares.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import r6.Coord;

final class Play {
    static void until(BooleanSupplier done) {
        // Deadline of 20 s of wall-clock time, so a condition that never holds fails with timed
        // out rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        // The do-while idles the looper at least once, which is why until(() -> true) works as a
        // single flush.
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each pass sleeps 10 ms of real time so background threads can progress, then runs
            // main-looper tasks due within the next 50 ms of Robolectric time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!done.getAsBoolean());
    }

    static ChessActivityGame game(Intent intent) {
        ChessActivityGame game = Robolectric.buildActivity(ChessActivityGame.class, intent).setup().get();
        // Touch points are computed from the board's size, so the view must exist and be laid out
        // first.
        until(() -> game.m_gameView != null && game.m_gameView.getWidth() > 0);
        return game;
    }

    static ChessActivityGame game(y6.GameMode mode, String notation) {
        return game(new Intent(RuntimeEnvironment.getApplication(), ChessActivityGame.class)
                .putExtra("eGameMode", mode.ordinal()).putExtra("notation", notation));
    }

    static Coord square(String name) {
        // Files count down from h: e4 gives (3, 3), a1 gives (7, 0) and h8 gives (0, 7).
        return new Coord('h' - name.charAt(0), name.charAt(1) - '1');
    }

    static void touch(ChessActivityGame game, String square) {
        w6.ChessBoardView view = (w6.ChessBoardView) game.m_gameView;
        r6.PointD p = view.getScreenCoordsBoardCase(view.rotateLogical(square(square)));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down event followed by an up event at the square's screen point makes one tap.
            view.onTouch(view, MotionEvent.obtain(0, 0, action, (float) p.x, (float) p.y, 0));
        }
    }

    static void move(ChessActivityGame game, String move) {
        // Only the first four characters are used, so a promotion letter is ignored.
        touch(game, move.substring(0, 2));
        touch(game, move.substring(2, 4));
    }
}
