package y6;

import java.util.Vector;

public class o_2 extends Vector<n_2> {
}
