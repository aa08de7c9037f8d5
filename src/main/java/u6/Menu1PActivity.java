/*
 * Setup screen for a game against the computer. It offers a level from 0 to 100 and a time per
 * move, both loaded from ChessPrefs and stepped by minus and plus buttons, plus a choice of who
 * starts. Starting saves level and time back to the preferences, decides whether the human begins,
 * and launches the game with the name of whoever begins first.
 */
package u6;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.chess.android.R;

import java.util.Random;

import w6.ChessPrefs;

public abstract class Menu1PActivity extends BaseActivity {
    private SeekBar m_level;
    /**
     * Time per move, clamped by setTime to the subclass's min..max range.
     */
    private int m_time;

    public abstract int resStartHumanRadio();
    public abstract int resStartCpuRadio();
    public abstract int resStartRandomRadio();
    public abstract int resStartBtn();
    public abstract int resPlayerName();
    public abstract int resLevelSeekbar();
    public abstract int resLevelValueLabel();
    public abstract int resMinusBtnLevel();
    public abstract int resPlusBtnLevel();
    public abstract int resTimeValueLabel();
    public abstract int resMinusBtnTime();
    public abstract int resPlusBtnTime();
    public abstract int getMaxTimeXMove();
    public abstract int getMinTimeXMove();

    @Override
    public void onCreate(Bundle savedInstanceState, int layout, w6.ChessApp app) {
        super.onCreate(savedInstanceState, layout, app);
        final TextView levelLabel = findViewById(resLevelValueLabel());
        m_level = findViewById(resLevelSeekbar());
        // Levels run from 0 to 100; SeekBar clamps setProgress, so the minus and plus buttons stop
        // at the ends.
        m_level.setMax(100);
        m_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for button changes, so the label always follows the bar.
                levelLabel.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        m_level.setProgress(ChessPrefs.instance(this).getLevel());
        // Set by hand because setProgress fires no change when the stored level equals the current
        // progress, such as 0.
        levelLabel.setText(String.valueOf(m_level.getProgress()));
        findViewById(resMinusBtnLevel()).setOnClickListener(v -> m_level.setProgress(m_level.getProgress() - 1));
        findViewById(resPlusBtnLevel()).setOnClickListener(v -> m_level.setProgress(m_level.getProgress() + 1));
        setTime(ChessPrefs.instance(this).getTimeXMove());
        // Time moves in steps of 5: with a minimum of 5, pressing minus at 5 asks for 0 and
        // setTime clamps it back to 5.
        findViewById(resMinusBtnTime()).setOnClickListener(v -> setTime(m_time - 5));
        findViewById(resPlusBtnTime()).setOnClickListener(v -> setTime(m_time + 5));
        ((CompoundButton) findViewById(resStartHumanRadio())).setChecked(true);
        // The human-first radio has just been preselected, so with no change the human begins.
        findViewById(resStartBtn()).setOnClickListener(this::startNewGame);
    }

    private void setTime(int time) {
        // Clamped to the range: with limits 5..60, asking for 65 gives 60 and asking for 0 gives
        // 5.
        m_time = Math.max(getMinTimeXMove(), Math.min(getMaxTimeXMove(), time));
        ((TextView) findViewById(resTimeValueLabel())).setText(String.valueOf(m_time));
    }

    public void startNewGame(View v) {
        // Saved with apply before who begins is decided; the write runs in the background without
        // blocking the click.
        ChessPrefs.instance(this).sp.edit().putInt("level", m_level.getProgress()).putInt("time", m_time).apply();
        // The human begins unless the computer radio is checked; with the random radio a coin flip
        // decides, and with the human radio it is true.
        boolean human = !((CompoundButton) findViewById(resStartCpuRadio())).isChecked()
                && (!((CompoundButton) findViewById(resStartRandomRadio())).isChecked() || new Random().nextBoolean());
        String name = textOr(findViewById(resPlayerName()), R.string.defaultPlayerName), android = getString(R.string.android);
        // Names are ordered beginner first: human first gives [name, android], otherwise [android,
        // name].
        startGame(y6.GameMode.singlePlayer, human, human ? name : android, human ? android : name);
    }
}
