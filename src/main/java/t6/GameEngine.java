/*
 * Contract for a move-searching engine that is a Runnable, which GameActivity starts on a thread
 * of its own and stops with exits. Callers prepare it, hand it a game status and the computer's
 * colour, switch computing or pause on and off, and read back moves, the current best score and
 * win, draw or lose results.
 */
package t6;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.ArrayList;

import y6.Move;

public interface GameEngine extends Runnable {
    void exits();
    void prepareEngine();
    void setComputing(boolean bIsComputing, boolean bLevelMax);
    void changePlayerToMove();
    boolean isDrawAcceptable(int nScore);
    int checkWinDrawLose(boolean bScore);
    void setStatus(BaseGameStatus base_status, int nComputerColor);
    void setPause(boolean bPause, boolean bCheckStatus);
    int[] getCurrentBestScore();
    Move getBestMoveIfPresent(BaseGameStatus base_status);
    Move getMove(BaseGameStatus base_status);
    Move commonPostGetMove(int move);
    int computeMoveList(ArrayList<Move> moveList, BaseGameStatus base_status);
    int getLevel();
    void setLevel(int nLevel);
}
