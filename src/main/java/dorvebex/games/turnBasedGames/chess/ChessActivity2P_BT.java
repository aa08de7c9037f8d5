/*
 * Bluetooth two-player setup screen. The Menu2PBTActivity base reads from these overrides the
 * service UUID string, the device list with its refresh button and progress bar, and the dialog
 * for creating a game with its who-starts radios and name field. Only the first rule variant is
 * accepted, so there is no variant to apply.
 */
package dorvebex.games.turnBasedGames.chess;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

public class ChessActivity2P_BT extends u6.Menu2PBTActivity {

    private AdView mAdView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_menu2p_bt, w6.ChessApp.instance());
        // Ad view requested only after the base has been set up with this screen's layout.
        mAdView = w6.ChessApp.instance().createAdView(this, false);
    }

    @Override
    public String getStringBTUUID() {
        // Read from the string resources on each call rather than stored in this class.
        return getString(R.string.bluetooth_chess_uuid);
    }

    @Override
    public boolean isSupportedRuleVariant(int ruleIdx) {
        // Index 0 is the only accepted variant; every other index returns false, which is why
        // SetRulesVariant has nothing to switch.
        return (ruleIdx == 0);
    }

    @Override
    public void SetRulesVariant(int ruleIdx) {
        // no implementation
    }

    @Override
    public int resDevicesListView() {
        return R.id.lvDevices;
    }

    @Override
    public int resRefreshDevicesButton() {
        return R.id.btnRefreshDevices;
    }

    @Override
    public int resRefreshingDevicesProgressBar() {
        return R.id.pbRefreshingDevices;
    }

    @Override
    public int getRootLayoutResId() {
        return R.id.rootLayout;
    }

    @Override
    public int resDeviceIdTextView() {
        return R.id.deviceID;
    }

    @Override
    public int resConnectingGroupLayout() {
        // 0 is never a valid Android resource id, so this screen supplies no layout for the
        // connecting group.
        return 0;
    }

    @Override
    public int resDialogCreateBTGame() {
        // A layout resource, not a view id: the base inflates it for the create-game dialog.
        return R.layout.dialog_createonlinegame;
    }

    @Override
    public int resStartRandRadio() {
        return R.id.radio_start_random;
    }

    @Override
    public int resStartYouRadio() {
        return R.id.radio_start_you;
    }

    @Override
    public int resStartOppRadio() {
        return R.id.radio_start_opponent;
    }

    @Override
    public int resUsernameEditText() {
        return R.id.etUsername;
    }
}
