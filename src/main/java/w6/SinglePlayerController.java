/*
 * Single-player controller in which one side is the computer. When the computer is to move, a
 * worker thread asks the engine for a move within the per-move time. The result is posted back to
 * the main thread, where it is applied as if the view had chosen it. m_bComputing stays true for
 * the whole search, which blocks undo and step.
 */
package w6;

import android.os.Handler;
import android.os.Looper;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.Move;
import y6.Player;

public final class SinglePlayerController extends y6.GameController {
    private final int m_msPerMove;

    public SinglePlayerController(t6.GameEngine engine, BaseGameStatus status, int msPerMove, boolean humanBegin) {
        super(engine, status, humanBegin ? Player.Kind.Human : Player.Kind.Computer, humanBegin ? Player.Kind.Computer : Player.Kind.Human);
        m_msPerMove = msPerMove;
    }

    @Override
    public y6.GameMode getGameMode() {
        return y6.GameMode.singlePlayer;
    }

    @Override
    public boolean offerDraw() {
        return m_engine.isDrawAcceptable(0);
    }

    @Override
    public void nextTurn() {
        // Human turns, and positions reached by stepping back through history with moves still in
        // redo, use the base behaviour, so the computer does not play during review.
        if (player(m_status.getPlayerToMove()).kind != Player.Kind.Computer || !m_tree.redo.isEmpty()) {
            super.nextTurn();
            return;
        }
        m_bComputing = true;
        m_engine.setComputing(true, false);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            long end = System.currentTimeMillis() + m_msPerMove;
            Move move;
            // The engine is polled every 20 ms until it offers a best move or the deadline passes.
            // An interrupt ends the wait early.
            while ((move = m_engine.getBestMoveIfPresent(m_status)) == null && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (move == null) {
                // When no move arrived in time, the engine's search is stopped and it is asked for
                // a move directly.
                m_engine.setComputing(false, false);
                move = m_engine.getMove(m_status);
            }
            final Move best = move;
            handler.post(() -> {
                m_bComputing = false;
                // The move is dropped if the game ended (for example by resignation) while the
                // engine was thinking.
                if (!m_bEnded) {
                    m_view.setCurrentMove(best);
                    applyMove(false);
                }
            });
        }).start();
    }
}
