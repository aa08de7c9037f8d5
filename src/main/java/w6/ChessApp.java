/*
 * Process-wide singleton with two UI helpers: one adds an ad view to an activity's root layout,
 * and one shows a settings dialog that loads the current values from ChessPrefs and writes them
 * back on OK. The two spinners keep their positions under "board" and "rotate", and five
 * checkboxes are paired by index with boolean keys.
 */
package w6;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

public final class ChessApp {
    private static final ChessApp s_instance = new ChessApp();

    public static ChessApp instance() {
        return s_instance;
    }

    public AdView createAdView(Activity activity, boolean bTop) {
        // The activity must be a u6.BaseActivity, since its root layout id is where the view is
        // added.
        AdView adView = new AdView(activity);
        ((ViewGroup) activity.findViewById(((u6.BaseActivity) activity).getRootLayoutResId())).addView(adView);
        return adView;
    }

    public void settingsDialog(Activity activity) {
        final ChessPrefs prefs = ChessPrefs.instance(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_settings, null);
        final Spinner board = view.findViewById(R.id.spBoard), rotate = view.findViewById(R.id.spRotate);
        // ids and keys are paired by index and must keep the same length and order.
        final int[] ids = {R.id.cbRotate2P, R.id.cbCoordinates, R.id.cbLastMove, R.id.cbTouched, R.id.cbAvailableMoves};
        final String[] keys = {"rotate2P", "coordinates", "lastMove", "touched", "availableMoves"};
        board.setSelection(prefs.getBoardType());
        // The spinner position is the Rotation ordinal, the same int GamePrefs reads from
        // "rotate".
        rotate.setSelection(prefs.rotateGfxByTurn().ordinal());
        // Unset keys show as checked, since is defaults to true.
        for (int i = 0; i < ids.length; ++i) {
            ((CheckBox) view.findViewById(ids[i])).setChecked(prefs.is(keys[i]));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.settings).setView(view)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Nothing is saved on cancel; on OK every value goes into one editor and is
                    // written with a single apply.
                    SharedPreferences.Editor editor = prefs.sp.edit()
                            .putInt("board", board.getSelectedItemPosition())
                            .putInt("rotate", rotate.getSelectedItemPosition());
                    for (int i = 0; i < ids.length; ++i) {
                        editor.putBoolean(keys[i], ((CheckBox) view.findViewById(ids[i])).isChecked());
                    }
                    editor.apply();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
