package y6;

import java.util.Vector;

public class m_2 {
    public final o_2 line = new o_2();
    public final Vector<n_2> redo = new Vector<>();
}
