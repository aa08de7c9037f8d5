/*
 * Two-player setup screen on one device. The Menu2PActivity base reads from these overrides the
 * start button, the two name fields as an array and a swap button. onCreate passes the layout and
 * the ChessApp singleton to the base, then asks the singleton for an ad view.
 */
package dorvebex.games.turnBasedGames.chess;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

public class ChessActivity2P extends u6.Menu2PActivity {

    private AdView mAdView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_menu2p, w6.ChessApp.instance());
        mAdView = w6.ChessApp.instance().createAdView(this, false);
    }
    @Override
    public int resStartBtn() {
        return R.id.button_start;
    }

    @Override
    public int[] resPlayersNames() {
        // Two name fields in a fixed order, first player then second.
        return new int[] {R.id.etUsername1, R.id.etUsername2};
    }

    @Override
    public int getRootLayoutResId() {
        return R.id.rootLayout;
    }

    @Override
    public int resSwapBtn() {
        return R.id.btnSwapArrows;
    }
}
