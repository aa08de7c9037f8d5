package dorvebex.games.turnBasedGames.gui;

import y6.n_2;

public abstract class BaseGameStatus {
    public int playerToMove;

    public int getPlayerToMove() {
        return playerToMove;
    }

    public abstract void reset();

    public abstract void applyMove(n_2 move);
}
