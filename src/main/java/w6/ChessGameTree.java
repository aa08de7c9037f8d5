/*
 * Chess game tree that adds nothing to the base line and redo lists.
 */
package w6;

public final class ChessGameTree extends y6.GameTree {
}
