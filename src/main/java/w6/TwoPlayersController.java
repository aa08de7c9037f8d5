/*
 * Two-player controller in which both sides are human. Turns therefore never trigger a computer
 * move, and only analysis mode starts the engine.
 */
package w6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.Player;

public final class TwoPlayersController extends y6.GameController {
    public TwoPlayersController(t6.GameEngine engine, BaseGameStatus status) {
        super(engine, status, Player.Kind.Human, Player.Kind.Human);
    }

    @Override
    public y6.GameMode getGameMode() {
        return y6.GameMode.twoPlayers;
    }
}
