/*
 * Game controller for analysis mode: two human players, with analysis on from the start, which
 * GameActivity mirrors in its analysis toggle.
 */
package w6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.Player;

public final class AnalysisController extends y6.GameController {
    public AnalysisController(t6.GameEngine engine, BaseGameStatus status) {
        super(engine, status, Player.Kind.Human, Player.Kind.Human);
        m_bAnalyze = true;
    }

    @Override
    public y6.GameMode getGameMode() {
        return y6.GameMode.analysis;
    }
}
