package t6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.ArrayList;

import y6.n_2;

public interface c_2 extends Runnable {
    void exits();
    void prepareEngine();
    void setComputing(boolean bIsComputing, boolean bLevelMax);
    void changePlayerToMove();
    boolean isDrawAcceptable(int nScore);
    int checkWinDrawLose(boolean bScore);
    void setStatus(BaseGameStatus base_status, int bComputerColor);
    void setPause(boolean bPause, boolean bCheckStatus);
    int[] getCurrentBestScore();
    n_2 getBestMoveIfPresent(BaseGameStatus base_status);
    n_2 getMove(BaseGameStatus base_status);
    n_2 commonPostGetMove(int move);
    int computeMoveList(ArrayList<n_2> moveList, BaseGameStatus base_status);
    int getLevel();
    void setLevel(int nLevel);
}
