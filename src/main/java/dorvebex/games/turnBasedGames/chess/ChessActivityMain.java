/*
 * Main menu of the chess app. The MainMenuActivity base handles the mode and rules buttons, and
 * the overrides here only forward to it. This class adds the settings dialog, the information
 * screen and a splash-screen hook that runs on each resume. onCreate passes the layout and the
 * ChessApp singleton to the base, then takes an ad view from the singleton.
 */
package dorvebex.games.turnBasedGames.chess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;

import dorvebex.games.turnBasedGames.chess.android.R;

import u6.MainMenuActivity;

public class ChessActivityMain extends MainMenuActivity {

    private AdView mAdView;

    @Override
    public int getRootLayoutResId() {
        return R.id.rootLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main, w6.ChessApp.instance());
        mAdView = w6.ChessApp.instance().createAdView(this, false);
    }

    @Override
    public void startActivity_2PlayersMode(View v) {
        // Forwards unchanged; the Bluetooth, one-player and rules handlers do the same.
        super.startActivity_2PlayersMode(v);
    }

    @Override
    public void startActivity_2PlayersModeBT(View v) {
        super.startActivity_2PlayersModeBT(v);
    }

    @Override
    public void startActivity_1PlayerMode(View v) {
        super.startActivity_1PlayerMode(v);
    }

    /**
     * The settings dialog is shown through the w6.ChessApp singleton.
     */
    public void settingsButton(View v) {
        w6.ChessApp.instance().settingsDialog(this);
    }

    public void infoButton(View v) {
        // Opens the Informations activity with a plain intent that carries no extras.
        Intent intent = new Intent(this, Informations.class);
        startActivity(intent);
    }

    @Override
    public void showRules(View v) {
        super.showRules(v);
    }

    /**
     * Static, so it is shared by every instance of this activity and lasts as long as the process.
     */
    public static boolean s_SplashScreenShowed;

    /**
     * Empty, so the call on each resume has no effect here.
     */
    public void showSplashScreen() {
    }

    @Override
    public void onResume() {
        super.onResume();
        showSplashScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown, so a new main menu starts with the flag false.
        s_SplashScreenShowed = false;
    }
}
