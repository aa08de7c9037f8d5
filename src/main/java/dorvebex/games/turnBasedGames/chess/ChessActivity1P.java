/*
 * Lets one player start a chess game against the computer, choosing who moves first (human,
 * computer or random), a level and a time per move. onCreate hands the layout and the ChessApp
 * singleton to the base class, then asks the same singleton for an ad view. The base class reads
 * every id and bound below through these overrides.
 */
package dorvebex.games.turnBasedGames.chess;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

import u6.Menu1PActivity;

/**
 * Single-player setup screen. It only supplies the view ids and the per-move time bounds that the
 * Menu1PActivity base class reads.
 */
public class ChessActivity1P extends Menu1PActivity {

    /**
     * Holds the ad view that ChessApp.createAdView returns in onCreate.
     */
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Base setup runs first with this screen's layout and the app singleton; the ad view is
        // requested only after it returns.
        super.onCreate(savedInstanceState, R.layout.activity_menu1p, w6.ChessApp.instance());
        mAdView = w6.ChessApp.instance().createAdView(this, false);
    }

    @Override
    public int resStartHumanRadio() {
        return R.id.radio_start_human;
    }

    @Override
    public int resStartCpuRadio() {
        return R.id.radio_start_android;
    }

    @Override
    public int resStartRandomRadio() {
        return R.id.radio_start_random;
    }

    @Override
    public int resStartBtn() {
        return R.id.button_start;
    }

    @Override
    public int resPlayerName() {
        return R.id.etUsername;
    }

    @Override
    public void startNewGame(View v) {
        // Adds nothing to the base behaviour; the base class starts the game.
        super.startNewGame(v);
    }

    @Override
    public int resLevelSeekbar() {
        return R.id.seekbar_level;
    }

    @Override
    public int resLevelValueLabel() {
        return R.id.label_level_value;
    }

    @Override
    public int resMinusBtnLevel() {
        return R.id.btnMinusLevel;
    }

    @Override
    public int resPlusBtnLevel() {
        return R.id.btnPlusLevel;
    }

    @Override
    public int resTimeValueLabel() {
        return R.id.label_time_value;
    }

    @Override
    public int resMinusBtnTime() {
        return R.id.btnMinusTime;
    }

    @Override
    public int resPlusBtnTime() {
        return R.id.btnPlusTime;
    }

    @Override
    public int getMaxTimeXMove() {
        // Upper end of the time-per-move range, which runs from 5 up to 120;
        // ChessActivity1PFromPos returns the same pair.
        return 120;
    }

    @Override
    public int getMinTimeXMove() {
        return 5;
    }

    @Override
    public int getRootLayoutResId() {
        return R.id.rootLayout;
    }
}
