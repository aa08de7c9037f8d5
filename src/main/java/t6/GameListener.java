/*
 * Callbacks to the game screen when the move list changes and when a game ends.
 */
package t6;

public interface GameListener {
    void updateMovesListView();
    void endGame(int winner);
}
