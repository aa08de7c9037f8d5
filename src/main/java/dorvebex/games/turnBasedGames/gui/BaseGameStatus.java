/*
 * Holds the index of the player to move and leaves resetting and applying a move to subclasses.
 */
package dorvebex.games.turnBasedGames.gui;

import y6.Move;

public abstract class BaseGameStatus {
    public int playerToMove;

    public int getPlayerToMove() {
        return playerToMove;
    }

    public abstract void reset();

    public abstract void applyMove(Move move);
}
