/*
 * Java side of a native chess engine reached through JNI. The static block loads the chessEngine
 * library, the constructor builds the native engine with a level and an opening-book path, and
 * most GameEngine calls go straight to native methods. The Java code turns native results into
 * usable values: move codes become ChessMove objects, the move array becomes a list, and the level
 * is clamped before it reaches native code. Errors go to the GameActivity singleton; those from
 * getMove and run are fatal and rethrown as Error, while those from getBestMoveIfPresent are not.
 */
package dorvebex.games.turnBasedGames.chess;

import android.util.Log;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.ArrayList;

import t6.GameEngine;

import u6.ExceptionTracer;
import u6.GameActivity;

import w6.ChessMove;

import y6.Move;

public class ChessEngine implements GameEngine {
    /**
     * Level cached on the Java side as a byte; setLevel keeps it in 0..100, which fits in a byte.
     */
    private byte m_nLevel;

    public ChessEngine(int nLevel, String bookFile) {
        // The native engine is created before setLevel, because setLevel passes the level on
        // through setNativeLevel.
        createNativeEngine(nLevel, bookFile);
        setLevel(nLevel);
    }

    public ChessEngine(String bookFile) {
        // The default level is 100, the top of the range that setLevel allows.
        this(100, bookFile);
    }

    private native void createNativeEngine(int nLevel, String bookFile);
    @Override public native void exits();

    @Override
    public void prepareEngine() {

    }

    public void traceException(Exception err, boolean bFatal) {
        // Errors are reported through the GameActivity singleton. Nothing is reported if there is no
        // instance.
        ExceptionTracer gl = GameActivity.instance();
        if (gl != null) {
            gl.traceException(err, bFatal);
        }
    }

    @Override
    public native void setComputing(boolean bIsComputing, boolean bLevelMax);
    @Override
    public final native void changePlayerToMove();
    @Override
    public native boolean isDrawAcceptable(int nScore);
    @Override
    public final native int checkWinDrawLose(boolean bScore);
    @Override
    public native void setStatus(BaseGameStatus base_status, int nComputerColor);
    @Override
    public native void setPause(boolean bPause, boolean bCheckStatus);
    @Override
    public native int[] getCurrentBestScore();

    @Override
    public Move getBestMoveIfPresent(BaseGameStatus base_status) {
        try {
            // Passes false for bBlocking; any error is traced as non-fatal and gives null.
            int move = internalGetBestMove(false);
            return commonPostGetMove(move);
        }
        catch (Exception e)
        {
            traceException(e, false);
            return null;
        }
    }

    @Override
    public Move getMove(BaseGameStatus base_status)
    {
        try {
            // Passes true for bBlocking; a failure is traced as fatal and rethrown as Error, which
            // a catch of Exception does not stop.
            int move = internalGetBestMove(true);
            return commonPostGetMove(move);
        }
        catch (Exception e)
        {
            traceException(e, true);
            throw new Error(e.getMessage());
        }
    }

    public Move commonPostGetMove(int move) {
        // Only positive codes are moves; 0 or a negative value gives null.
        if (move > 0) {
            return new ChessMove(move);
        }
        return null;
    }

    public final native int[] internalComputeMoveList();

    @Override
    public final int computeMoveList(ArrayList<Move> moveList, BaseGameStatus base_status) // stores the moves into the move list
    {
        // Cleared first, so the list holds only this call's moves, and is left empty when native
        // returns null.
        moveList.clear();
        int nArray[] = internalComputeMoveList();
        int nRet = 0;
        if (nArray != null) {
            // Element 0 bounds the loop, and moves start at index 1. For example, {4, a, b, c}
            // adds three moves and returns 3.
            int max = nArray[0];
            for (int i = 1; i < max; ++i)
            {
                moveList.add(new ChessMove(nArray[i]));
                ++nRet;
            }
        }
        return nRet;
    }

    private native void runEngine();
    private native int  internalGetBestMove(boolean bBlocking);

    @Override
    public void run() {
        try {
            // Blocks until the native loop returns; a Java exception here is fatal and rethrown as
            // Error.
            runEngine();
        } catch (Exception ex) {
            traceException(ex, true);
            throw new Error(ex.getMessage());
        }
        Log.i("java engine run", "exit");
    }

    public native void setNativeLevel(int nLevel);	// DO NOT CALL THIS DIRECTLY: always call setLevel()!

    @Override
    public int getLevel() { return m_nLevel; }

    @Override
    public void setLevel(int nLevel) {
        // Clamped to 0..100 before the byte cast, so the cast never wraps: 150 becomes 100 and -5
        // becomes 0.
        nLevel = Math.max(0, Math.min(100, nLevel));
        m_nLevel = (byte) nLevel;
        // The native side receives only the clamped value.
        setNativeLevel(m_nLevel);
    }

    static {
        // Loaded once when the class initialises, before any native method can run.
        System.loadLibrary("chessEngine");
    }
}
