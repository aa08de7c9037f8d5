/*
 * Marker type for moves, with no members; tests compare moves through toString.
 */
package y6;

public interface Move {
}
