/*
 * Drives the Bluetooth two-player screen under Robolectric against one simulated paired device,
 * playing both the side that dials out and the side that accepts. What the peer says is fed into a
 * shadow socket's input with send, and what the screen says is read line by line from the same
 * socket's output sink. Messages are newline-terminated lines: a tab-separated handshake that
 * starts with a player's name, then bare coordinate moves and words such as resign, draw,
 * drawRefused and drawAccepted. Once the handshake completes, the screen starts the game activity,
 * which each test collects with started.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.android.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Fixed-address shadow device; pairPeer names it and makes it the adapter's only bonded
     * device, so it is row 0 of the device list.
     */
    private final BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    private ChessActivity2P_BT screen;

    @Before
    public void pairPeer() {
        // Granted before setupActivity, so the screen finds both permissions already held when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(peer).setName("Peer");
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setBondedDevices(Set.of(peer));
        screen = Robolectric.setupActivity(ChessActivity2P_BT.class);
        // The screen still launches a permission request at start; popping it here leaves the game
        // intent as the next started activity that started() sees.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    private static void send(BluetoothSocket socket, String line) throws Exception {
        // Appends the newline that ends each message and writes the bytes into the socket's input
        // feeder, which the screen reads as data arriving from the peer.
        shadowOf(socket).getInputStreamFeeder().write((line + "\n").getBytes());
    }

    private Intent started() {
        // Peeks without consuming while it waits, because the game intent comes from the screen's
        // connection work and may not be queued yet; the intent is popped only once it is there.
        Play.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void connectsToAPairedDeviceAndExchangesMoves() throws Exception {
        ListView devices = screen.findViewById(R.id.lvDevices);
        // A row shows the device name and its address on two lines.
        assertEquals("Peer\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        // Tapping a device asks for the local username in a dialog before connecting.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText("Ann");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until(() -> !dialog.isShowing());

        // Asks the paired device for a socket on the app's service UUID; the test relies on this
        // being the socket the screen connected with, so its output sink holds what the screen
        // wrote.
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.fromString(screen.getString(R.string.bluetooth_chess_uuid)));
        BufferedReader sent = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink()));
        // The first message is the handshake: the local name followed by two tab-separated fields.
        assertEquals("Ann\t1\t0", sent.readLine());
        // The reply carries only the peer's name; receiving it completes the handshake and opens
        // the game.
        send(socket, "Bob");
        Intent intent = started();
        assertEquals(y6.GameMode.bluetooth.ordinal(), intent.getIntExtra("eGameMode", -1));
        // The local name comes first, and Ann is the side that opens below with e2e4.
        assertArrayEquals(new String[] {"Ann", "Bob"}, intent.getStringArrayExtra("names"));

        ChessActivityGame game = Play.game(intent);
        Play.move(game, "e2e4");
        assertEquals("e2e4", sent.readLine());
        // After the local move it is the peer's turn, so the board takes no input until a move
        // arrives over the socket.
        assertFalse(game.m_gameView.isWaitingForMove());
        Thread.sleep(200);
        send(socket, "e7e5");
        // The peer's move is applied asynchronously; polling the notation waits until both plies
        // are recorded.
        Play.until(() -> game.m_gameView.notation().equals("e2e4 e7e5"));
        assertTrue(game.m_gameView.isWaitingForMove());
        game.findViewById(R.id.btnResign).performClick();
        // Resigning is forwarded to the peer as a line of its own.
        assertEquals("resign", sent.readLine());
    }

    @Test
    public void refreshDiscoversDevices() {
        // Refresh starts discovery, and the progress bar stays visible until
        // ACTION_DISCOVERY_FINISHED arrives.
        screen.findViewById(R.id.btnRefreshDevices).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbRefreshingDevices).getVisibility());
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // Discovery results reach the screen as broadcasts, which the test sends itself; the found
        // device has no name set.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // One looper pass delivers both broadcasts to the screen's receivers.
        Play.until(() -> true);
        // Two rows: the bonded peer plus the discovered device.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lvDevices)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.pbRefreshingDevices).getVisibility());
    }

    private BluetoothSocket incoming() throws Exception {
        // The server socket is opened asynchronously and kept in a private field, so the helper
        // waits for it and reads it by reflection.
        Play.until(() -> ReflectionHelpers.getField(screen, "m_serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(screen, "m_serverSocket");
        // Simulates the peer connecting and returns the socket that the screen's accept gets.
        BluetoothSocket socket = shadowOf(server).deviceConnected(peer);
        // The peer opens with the same handshake form the screen sends when it dials out.
        send(socket, "Carl\t1\t0");
        return socket;
    }

    @Test
    public void acceptsAnIncomingGame() throws Exception {
        incoming();
        Intent intent = started();
        // When the peer dials in, the local player does not begin and the peer's name comes first;
        // as in the outgoing test, names[0] is the side that moves first.
        assertFalse(intent.getBooleanExtra("humanBegin", true));
        assertEquals("Carl", intent.getStringArrayExtra("names")[0]);
    }

    @Test
    public void drawIsOfferedToTheOtherPlayerWhoAnswers() throws Exception {
        BluetoothSocket socket = incoming();
        ChessActivityGame game = Play.game(started());
        BufferedReader sent = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink()));
        // Discards the screen's first line, its answer to the handshake, so later reads line up
        // with the draw messages.
        sent.readLine();
        game.findViewById(R.id.btnOfferDraw).performClick();
        // Offering a draw sends draw and waits for the peer's answer instead of ending the game.
        assertEquals("draw", sent.readLine());
        send(socket, "drawRefused");
        // A refusal only shows a toast: m_bEnded stays false and play goes on.
        Play.until(() -> game.getString(R.string.drawRefused).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.m_gameView.controller().m_bEnded);

        // When the peer offers a draw, the screen asks the local player in a dialog.
        send(socket, "draw");
        Play.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.drawOffered), ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // Accepting sends drawAccepted and replaces the question with an end dialog reporting a
        // draw.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until(() -> ShadowDialog.getLatestDialog() != question);
        assertEquals("drawAccepted", sent.readLine());
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.draw), ((TextView) end.findViewById(android.R.id.message)).getText().toString());

        // A drawAccepted arriving after the local acceptance still opens another draw dialog,
        // which the test detects by comparing identity with end.
        send(socket, "drawAccepted");
        Play.until(() -> ShadowDialog.getLatestDialog() != end);
        assertEquals(game.getString(R.string.draw), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
