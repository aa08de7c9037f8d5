package w6;

import android.os.Handler;
import android.os.Looper;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.n_2;
import y6.q_2;

public final class d_2 extends y6.b_2 {
    private final int m_msPerMove;

    public d_2(t6.c_2 engine, BaseGameStatus status, int msPerMove, boolean humanBegin) {
        super(engine, status, humanBegin ? q_2.a_2.Human : q_2.a_2.Computer, humanBegin ? q_2.a_2.Computer : q_2.a_2.Human);
        m_msPerMove = msPerMove;
    }

    @Override
    public y6.l_2 getGameMode() {
        return y6.l_2.singlePlayer;
    }

    @Override
    public boolean offerDraw() {
        return m_engine.isDrawAcceptable(0);
    }

    @Override
    public void nextTurn() {
        if (player(m_status.getPlayerToMove()).kind != q_2.a_2.Computer || !m_tree.redo.isEmpty()) {
            super.nextTurn();
            return;
        }
        m_bComputing = true;
        m_engine.setComputing(true, false);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            long end = System.currentTimeMillis() + m_msPerMove;
            n_2 move;
            while ((move = m_engine.getBestMoveIfPresent(m_status)) == null && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (move == null) {
                m_engine.setComputing(false, false);
                move = m_engine.getMove(m_status);
            }
            final n_2 best = move;
            handler.post(() -> {
                m_bComputing = false;
                if (!m_bEnded) {
                    m_view.setCurrentMove(best);
                    applyMove(false);
                }
            });
        }).start();
    }
}
