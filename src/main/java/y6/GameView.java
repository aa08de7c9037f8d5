/*
 * Base surface view for a turn-based board. It links to the controller, draws the position, plays
 * sounds and tracks the move the user has selected. initAfterConstructor must run before the
 * controller is used, because it sets the controller's view and tree. Drawing happens only while
 * the surface exists, and m_bSurface follows the surface callbacks. The controller fills
 * m_moveList with legal moves, which the notation round trip relies on.
 */
package y6;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.ArrayList;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    public interface Sound {
        int getResID();
    }

    public final t6.GameListener m_main;
    public final GameController m_gameController;
    public final BaseGameStatus m_status;
    public final SurfaceHolder m_oSurfaceHolder;
    public int m_nViewWidth, m_nViewHeight;
    public final Rect m_BoardRect = new Rect(), m_ExtBoardRect = new Rect();
    public boolean m_bToDraw = true, m_bSurface;
    public final ArrayList<Move> m_moveList = new ArrayList<>();
    private Move m_currentMove;
    private SoundPool m_soundPool;
    /**
     * Maps a sound's resource id to the id its pool returned when loading it.
     */
    private final SparseIntArray m_sounds = new SparseIntArray();

    public GameView(Context context, t6.GameListener main, GameController controller, BaseGameStatus status) {
        super(context);
        m_main = main;
        m_gameController = controller;
        m_status = status;
        m_oSurfaceHolder = getHolder();
        m_oSurfaceHolder.addCallback(this);
        setOnTouchListener(this);
    }

    /**
     * Must be called before playSound, which uses the pool built here.
     */
    public void initSoundManager(Context context, Sound[] sounds) {
        m_soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        for (Sound s : sounds) {
            m_sounds.put(s.getResID(), m_soundPool.load(context, s.getResID(), 1));
        }
    }

    public void initAfterConstructor(Bundle icicle) {
        m_gameController.m_view = this;
        m_gameController.m_tree = createGameTree();
    }

    public abstract GameTree createGameTree();

    public Move getCurrentMove() {
        return m_currentMove;
    }

    public void setCurrentMove(Move move) {
        m_currentMove = move;
    }

    public abstract t6.GamePrefs getPrefs();

    public GameController controller() {
        return m_gameController;
    }

    public BaseGameStatus gameStatus() {
        return m_status;
    }

    public boolean isSwapSides() {
        return false;
    }

    public abstract void drawMove(BaseGameStatus gs);

    public abstract void drawPositionToCanvas(Canvas c, BaseGameStatus gs);

    /**
     * Offline drawing is prepared first only while m_bToDraw is set.
     */
    public void copyGUIPosition2Canvas(Canvas c, BaseGameStatus gs) {
        if (m_bToDraw) {
            prepareOfflineDraws();
        }
        drawPositionToCanvas(c, gs);
    }

    public void playSound(Sound sound) {
        playSound(sound, 1.0f);
    }

    public void playSound(Sound sound, float volume) {
        m_soundPool.play(m_sounds.get(sound.getResID()), volume, volume, 1, 0, 1.0f);
    }

    public void vibrate(long ms) {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    public boolean isShowTouched() {
        return getPrefs().is("touched");
    }

    public boolean isShowLastMove() {
        return getPrefs().is("lastMove");
    }

    public boolean isShowAvailableMoves() {
        return getPrefs().is("availableMoves");
    }

    public ArrayList<Move> getMoveList() {
        return m_moveList;
    }

    public boolean isWaitingForMove() {
        return m_gameController.isWaitingForMove();
    }

    public void drawPosition() {
        // With no surface nothing is drawn. The next drawPosition after surfaceCreated shows the
        // current status.
        Canvas c = m_bSurface ? m_oSurfaceHolder.lockCanvas() : null;
        if (c != null) {
            copyGUIPosition2Canvas(c, m_status);
            m_oSurfaceHolder.unlockCanvasAndPost(c);
        }
    }

    public abstract void prepareOfflineDraws();

    public abstract void setBoardSizeFromViewSize();

    public int desiredHeight() {
        // The board is square, so the desired height equals the view width.
        return m_nViewWidth;
    }

    public abstract void winnerDialog(int winner, int nOpeningRefGamePositions);

    public void winnerDialogGeneral(int winner, String info) {
        m_main.endGame(winner);
    }

    public abstract void applyMoveToGameStatus(BaseGameStatus status);

    public String notation() {
        // Returns null for an empty line, otherwise the moves' string forms joined by spaces,
        // which setFromNotation parses back.
        return m_gameController.currentLine().isEmpty() ? null : TextUtils.join(" ", m_gameController.currentLine());
    }

    public void setFromNotation(String notation) {
        m_gameController.setFromNotation(notation);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        m_bSurface = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_bSurface = false;
    }
}
