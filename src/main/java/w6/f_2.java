package w6;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.android.R;
import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.n_2;
import y6.q_2;

public final class f_2 extends y6.b_2 implements u6.f_2.a_2 {
    private final u6.f_2 m_connManager;

    public f_2(t6.c_2 engine, BaseGameStatus status, boolean humanBegin, u6.f_2 connManager) {
        super(engine, status, humanBegin ? q_2.a_2.Human : q_2.a_2.Remote, humanBegin ? q_2.a_2.Remote : q_2.a_2.Human);
        m_connManager = connManager;
        connManager.setListener(this);
    }

    @Override
    public y6.l_2 getGameMode() {
        return y6.l_2.bluetooth;
    }

    @Override
    public void applyMove(boolean bDrawn) {
        boolean bLocal = isWaitingForMove();
        String move = m_view.getCurrentMove().toString();
        super.applyMove(bDrawn);
        if (bLocal) {
            m_connManager.send(move);
        }
    }

    @Override
    public void resign() {
        m_connManager.send("resign");
        super.resign();
    }

    @Override
    public boolean offerDraw() {
        m_connManager.send("draw");
        return false;
    }

    @Override
    public void step(int d) {
    }

    @Override
    public void undo() {
    }

    @Override
    public void received(String line) {
        if (line.equals("resign")) {
            end(player(0).kind == q_2.a_2.Human ? 0 : 1);
        } else if (line.equals("draw")) {
            new AlertDialog.Builder(m_view.getContext()).setMessage(R.string.drawOffered).setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (d, w) -> {
                        m_connManager.send("drawAccepted");
                        end(-1);
                    })
                    .setNegativeButton(android.R.string.no, (d, w) -> m_connManager.send("drawRefused")).show();
        } else if (line.equals("drawAccepted")) {
            end(-1);
        } else if (line.equals("drawRefused")) {
            Toast.makeText(m_view.getContext(), R.string.drawRefused, Toast.LENGTH_SHORT).show();
        } else {
            n_2 move = legalMove(line);
            if (move != null) {
                m_view.setCurrentMove(move);
                applyMove(false);
            }
        }
    }
}
