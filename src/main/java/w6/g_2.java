package w6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import y6.q_2;

public final class g_2 extends y6.b_2 {
    public g_2(t6.c_2 engine, BaseGameStatus status) {
        super(engine, status, q_2.a_2.Human, q_2.a_2.Human);
        m_bAnalyze = true;
    }

    @Override
    public y6.l_2 getGameMode() {
        return y6.l_2.analysis;
    }
}
