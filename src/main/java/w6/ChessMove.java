/*
 * A chess move held as a list of board coordinates plus a promotion code. It can be unpacked from
 * an integer and prints in long algebraic form, which GameController matches against notation
 * strings.
 */
package w6;

import java.util.Vector;

import r6.Coord;

public final class ChessMove implements y6.Move {
    private final Vector<Coord> m_coords = new Vector<>();
    private int m_promote;

    public ChessMove() {
    }

    /**
     * Bits 0-2 and 3-5 hold the from column and row, bits 6-11 hold the to square, and bits 12-14
     * hold the promotion. For example, 67 decodes to (3,0)->(1,0).
     */
    public ChessMove(int code) {
        m_coords.add(new Coord(code & 7, code >> 3 & 7));
        m_coords.add(new Coord(code >> 6 & 7, code >> 9 & 7));
        m_promote = code >> 12 & 7;
    }

    public Vector<Coord> getCoordinates() {
        return m_coords;
    }

    public Coord getCoordAt(int i) {
        return m_coords.get(i);
    }

    public int size() {
        return m_coords.size();
    }

    public void clear() {
        m_coords.clear();
        m_promote = 0;
    }

    public int promote() {
        return m_promote;
    }

    public void setPromote(int piece) {
        m_promote = piece;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (Coord a : m_coords) {
            // Column 0 prints as 'h', so (3,0) prints as "e1" and the move above prints as "e1g1".
            s.append((char) ('h' - a.x)).append(a.y + 1);
        }
        // Promotion codes 1 to 4 append r, n, b or q.
        return m_promote > 0 ? s.append(" rnbq".charAt(m_promote)).toString() : s.toString();
    }
}
