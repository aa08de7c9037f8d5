/*
 * Played line plus a stack of undone moves, where the last element of redo is the next move to
 * reapply.
 */
package y6;

import java.util.Vector;

public class GameTree {
    public final MoveList line = new MoveList();
    public final Vector<Move> redo = new Vector<>();
}
