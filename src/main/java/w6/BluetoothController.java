/*
 * Game controller for a Bluetooth game. Who begins decides which side is the local human and which
 * the remote peer. Local moves are sent as text once applied, and lines arriving on the main
 * thread are read as resign, draw messages or a move. Undo and stepping are ignored.
 */
package w6;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.android.R;
import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.Move;
import y6.Player;

public final class BluetoothController extends y6.GameController implements u6.BTConnManager.Listener {
    private final u6.BTConnManager m_connManager;

    public BluetoothController(t6.GameEngine engine, BaseGameStatus status, boolean humanBegin, u6.BTConnManager connManager) {
        super(engine, status, humanBegin ? Player.Kind.Human : Player.Kind.Remote, humanBegin ? Player.Kind.Remote : Player.Kind.Human);
        m_connManager = connManager;
        // Registering starts the connection's reading thread, so every later incoming line reaches
        // received.
        connManager.setListener(this);
    }

    @Override
    public y6.GameMode getGameMode() {
        return y6.GameMode.bluetooth;
    }

    @Override
    public void applyMove(boolean bDrawn) {
        // Read before super.applyMove runs, since applying the move can change the state it reads;
        // the move is sent to the peer only when this was true.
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
        // Always false: the answer arrives later as drawAccepted or drawRefused, so GameActivity
        // neither ends the game nor shows its own refusal toast.
        return false;
    }

    /**
     * Both empty, so stepping and undo are ignored in Bluetooth games.
     */
    @Override
    public void step(int d) {
    }

    @Override
    public void undo() {
    }

    @Override
    public void received(String line) {
        if (line.equals("resign")) {
            // The peer resigned, so the local human wins: index 0 if player 0 is human, otherwise
            // 1.
            end(player(0).kind == Player.Kind.Human ? 0 : 1);
        } else if (line.equals("draw")) {
            // Not cancelable, so the user has to answer and exactly one reply is sent.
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
            // Any other line is read as a move, and one that is not legal is ignored.
            Move move = legalMove(line);
            if (move != null) {
                m_view.setCurrentMove(move);
                applyMove(false);
            }
        }
    }
}
