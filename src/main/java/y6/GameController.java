/*
 * Drives a turn-based game between two players. The status holds the position, the engine lists
 * legal moves and judges the result, and the tree keeps the played line and a redo stack. The view
 * must be attached (GameView.initAfterConstructor sets m_view and m_tree) before any move is
 * applied. Every change ends in refresh, which redraws and then either ends the game or starts the
 * next turn.
 */
package y6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.Vector;

public abstract class GameController {
    public final t6.GameEngine m_engine;
    public final BaseGameStatus m_status;
    public final Player[] m_vPlayers;
    public GameTree m_tree;
    public GameView m_view;
    public boolean m_bEnded, m_bComputing, m_bAnalyze;

    public GameController(t6.GameEngine engine, BaseGameStatus status, Player.Kind kind0, Player.Kind kind1) {
        m_engine = engine;
        m_status = status;
        m_vPlayers = new Player[] {new Player(kind0), new Player(kind1)};
    }

    public abstract GameMode getGameMode();

    public Player player(int i) {
        return m_vPlayers[i];
    }

    public MoveList currentLine() {
        return m_tree.line;
    }

    public int computerColor() {
        // Returns the first side played by the computer, or -1 when both sides are human.
        return player(0).kind == Player.Kind.Computer ? 0 : player(1).kind == Player.Kind.Computer ? 1 : -1;
    }

    public boolean isWaitingForMove() {
        return !m_bEnded && !m_bComputing && player(m_status.getPlayerToMove()).kind == Player.Kind.Human;
    }

    public Move AnalyzeMove() {
        return m_engine.commonPostGetMove(m_engine.getCurrentBestScore()[1]);
    }

    /**
     * The move comes from the view's current selection. When bDrawn is false and a surface exists,
     * the move is drawn before the status changes. A new move clears redo because it starts a new
     * branch.
     */
    public void applyMove(boolean bDrawn) {
        Move move = m_view.getCurrentMove();
        if (!bDrawn && m_view.m_bSurface) {
            m_view.drawMove(m_status);
        }
        m_view.applyMoveToGameStatus(m_status);
        m_view.setCurrentMove(null);
        m_tree.line.add(move);
        m_tree.redo.clear();
        refresh();
    }

    public void refresh() {
        m_engine.setStatus(m_status, computerColor());
        m_engine.computeMoveList(m_view.m_moveList, m_status);
        // m_bEnded is cleared on every refresh, so stepping back from a finished game reopens it.
        int state = m_engine.checkWinDrawLose(false);
        m_bEnded = false;
        m_view.drawPosition();
        m_view.m_main.updateMovesListView();
        if (state > 0) {
            // State 1 means the player who just moved has won. Any other positive state ends the
            // game with no winner (-1).
            end(state == 1 ? 1 - m_status.getPlayerToMove() : -1);
        } else {
            nextTurn();
        }
    }

    public void nextTurn() {
        if (m_bAnalyze) {
            m_engine.setComputing(true, true);
        }
    }

    public void setAnalyze(boolean bAnalyze) {
        m_bAnalyze = bAnalyze;
        if (!m_bComputing) {
            m_engine.setComputing(bAnalyze, true);
        }
    }

    public void end(int winner) {
        m_bEnded = true;
        m_view.winnerDialog(winner, 0);
    }

    public void resign() {
        int p = m_status.getPlayerToMove();
        if (!m_bEnded) {
            // When a human is to move, that human resigns and the opponent wins. During the
            // computer's turn the other side is the one resigning, so the computer wins.
            end(player(p).kind == Player.Kind.Human ? 1 - p : p);
        }
    }

    public boolean offerDraw() {
        return true;
    }

    public void setFromNotation(String notation) {
        m_tree.line.clear();
        m_tree.redo.clear();
        m_status.reset();
        // Each space-separated token is matched against the moves that are legal at that point.
        // Unmatched tokens are skipped, and null gives the starting position.
        for (String s : notation == null ? new String[0] : notation.split(" ")) {
            m_engine.setStatus(m_status, -1);
            m_engine.computeMoveList(m_view.m_moveList, m_status);
            Move move = legalMove(s);
            if (move != null) {
                m_status.applyMove(move);
                m_tree.line.add(move);
            }
        }
        refresh();
    }

    public Move legalMove(String name) {
        for (Move move : m_view.m_moveList) {
            if (move.toString().equals(name)) {
                return move;
            }
        }
        return null;
    }

    public void step(int d) {
        // A negative d takes the last played move back onto redo, and any other d replays the last
        // redone move. Both do nothing during a search.
        Vector<Move> from = d < 0 ? m_tree.line : m_tree.redo, to = d < 0 ? m_tree.redo : m_tree.line;
        if (!m_bComputing && !from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            replay();
        }
    }

    public void undo() {
        if (m_bComputing) {
            return;
        }
        int p = m_status.getPlayerToMove();
        // Moves are removed back to and including the last one made by a human. For example, with
        // human 0 to move against computer 1, both the computer's reply and the human's move are
        // removed.
        while (!m_tree.line.isEmpty()) {
            m_tree.line.remove(m_tree.line.size() - 1);
            p = 1 - p;
            if (player(p).kind == Player.Kind.Human) {
                break;
            }
        }
        m_tree.redo.clear();
        replay();
    }

    /**
     * The position is rebuilt from the start because the status cannot take a move back.
     */
    private void replay() {
        m_status.reset();
        for (Move move : m_tree.line) {
            m_status.applyMove(move);
        }
        refresh();
    }
}
