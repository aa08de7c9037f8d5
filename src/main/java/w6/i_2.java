package w6;

import java.util.Vector;

import r6.a_2;

public final class i_2 implements y6.n_2 {
    private final Vector<a_2> m_coords = new Vector<>();
    private int m_promote;

    public i_2() {
    }

    public i_2(int code) {
        m_coords.add(new a_2(code & 7, code >> 3 & 7));
        m_coords.add(new a_2(code >> 6 & 7, code >> 9 & 7));
        m_promote = code >> 12 & 7;
    }

    public Vector<a_2> getCoordinates() {
        return m_coords;
    }

    public a_2 getCoordAt(int i) {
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
        for (a_2 a : m_coords) {
            s.append((char) ('h' - a.x)).append(a.y + 1);
        }
        return m_promote > 0 ? s.append(" rnbq".charAt(m_promote)).toString() : s.toString();
    }
}
