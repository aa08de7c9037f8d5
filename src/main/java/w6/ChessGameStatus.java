/*
 * Holds a chess position as 64 bytes plus castling rights, an en passant square and the side to
 * move, and advances it one move at a time. Squares are indexed row * 8 + column. An empty square
 * is -1, side 0's pieces are 0 to 5 and side 1's are the same kinds plus 6, so piece % 6 gives the
 * kind. applyMove handles en passant, castling, promotion and the loss of castling rights.
 */
package w6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.Arrays;

import r6.Coord;

public final class ChessGameStatus extends BaseGameStatus {
    public final byte[] board = new byte[64];
    /**
     * castle keeps four right bits: 1 and 2 for side 0's corners 0 and 7, and 4 and 8 for side 1's
     * corners 56 and 63. ep is the square a pawn skipped on its last double step, or -1.
     */
    public int castle, ep;

    public ChessGameStatus() {
        reset();
    }

    public ChessGameStatus(ChessGameStatus status) {
        System.arraycopy(status.board, 0, board, 0, 64);
        castle = status.castle;
        ep = status.ep;
        playerToMove = status.playerToMove;
    }

    @Override
    public void reset() {
        byte[] row = {1, 2, 3, 5, 4, 3, 2, 1};
        Arrays.fill(board, (byte) -1);
        // Rows 0 and 7 get the back ranks and rows 1 and 6 get pawns (kind 0). The king (kind 5)
        // goes to column 3.
        for (int x = 0; x < 8; ++x) {
            board[x] = row[x];
            board[8 + x] = 0;
            board[48 + x] = 6;
            board[56 + x] = (byte) (row[x] + 6);
        }
        castle = 15;
        ep = -1;
        playerToMove = 0;
    }

    public byte getPiece(Coord a) {
        return board[a.y * 8 + a.x];
    }

    public byte getPiece(int row, int col) {
        return board[row * 8 + col];
    }

    public void setPiece(Coord a, int piece) {
        board[a.y * 8 + a.x] = (byte) piece;
    }

    @Override
    public void applyMove(y6.Move move) {
        ChessMove m = (ChessMove) move;
        // Only the first and last coordinates are used, so any extra coordinates in between are
        // ignored.
        Coord a = m.getCoordAt(0), b = m.getCoordinates().lastElement();
        int from = a.y * 8 + a.x, to = b.y * 8 + b.x;
        byte piece = board[from];
        int kind = piece % 6;
        // A pawn that lands on the en passant square captures the pawn beside it, which stands on
        // the mover's row in the destination column. This uses ep before it is recomputed below.
        if (kind == 0 && to == ep) {
            board[a.y * 8 + b.x] = -1;
        }
        // A king moving two columns is castling. For example, moving from 3 to 1 brings the rook
        // from 0 to 2, and moving from 3 to 5 brings the rook from 7 to 4.
        if (kind == 5 && Math.abs(to - from) == 2) {
            int rook = to < from ? from - 3 : from + 4;
            board[(from + to) / 2] = board[rook];
            board[rook] = -1;
        }
        ep = kind == 0 && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        // A promotion keeps the colour offset. For example, a side 1 pawn (6) promoting with code
        // 4 becomes 6 - 0 + 4 = 10.
        board[to] = m.promote() > 0 ? (byte) (piece - kind + m.promote()) : piece;
        board[from] = -1;
        // Moving from a corner or king square loses the matching castling rights, and so does
        // capturing on one.
        castle &= ~(castleMask(from) | castleMask(to));
        playerToMove ^= 1;
    }

    /**
     * Maps a square to the castle bits it clears. The king squares clear both of their side's bits
     * (3 or 12).
     */
    private static int castleMask(int square) {
        switch (square) {
            case 0: return 1;
            case 3: return 3;
            case 7: return 2;
            case 56: return 4;
            case 59: return 12;
            case 63: return 8;
            default: return 0;
        }
    }
}
