/*
 * Vector of Move values, synchronized as Vector is, adding no members of its own.
 */
package y6;

import java.util.Vector;

public class MoveList extends Vector<Move> {
}
