/*
 * Bluetooth setup screen that lists paired and newly discovered devices and both listens for and
 * makes RFCOMM connections under the subclass's service UUID. The connecting side sends one
 * tab-separated hello line holding its name, 1 or 0 for whether it begins, and a rules variant
 * index, then reads back the peer's name. The listening side checks and applies the variant,
 * replies with its own name, and both open the game. The connection reaches the game screen
 * through BTConnManager.s_current, and a broadcast receiver registered here and unregistered on
 * destroy gathers discovery results.
 */
package u6;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dorvebex.games.turnBasedGames.chess.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public abstract class Menu2PBTActivity extends BaseActivity {
    private BluetoothAdapter m_adapter;
    private BluetoothServerSocket m_serverSocket;
    private ArrayAdapter<String> m_listAdapter;
    /**
     * Kept parallel to the list adapter: row i shows device i, so a clicked position indexes this
     * list, and addDevice skips duplicates to keep them aligned.
     */
    private final List<BluetoothDevice> m_devices = new ArrayList<>();
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is the discovery-finished one the receiver was registered for,
            // which hides the progress bar.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                findViewById(resRefreshingDevicesProgressBar()).setVisibility(View.GONE);
            }
        }
    };

    public abstract String getStringBTUUID();
    public abstract boolean isSupportedRuleVariant(int ruleIdx);
    public abstract void SetRulesVariant(int ruleIdx);
    public abstract int resDevicesListView();
    public abstract int resRefreshDevicesButton();
    public abstract int resRefreshingDevicesProgressBar();
    public abstract int resDeviceIdTextView();
    public abstract int resConnectingGroupLayout();
    public abstract int resDialogCreateBTGame();
    public abstract int resStartRandRadio();
    public abstract int resStartYouRadio();
    public abstract int resStartOppRadio();
    public abstract int resUsernameEditText();

    @Override
    public void onCreate(Bundle savedInstanceState, int layout, w6.ChessApp app) {
        super.onCreate(savedInstanceState, layout, app);
        // From API 31, connecting and scanning need these runtime permissions.
        if (Build.VERSION.SDK_INT >= 31) {
            requestPermissions(new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 0);
        }
        m_adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        ((TextView) findViewById(resDeviceIdTextView())).setText(m_adapter.getName() + " " + m_adapter.getAddress());
        ListView list = findViewById(resDevicesListView());
        list.setAdapter(m_listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1));
        list.setOnItemClickListener((parent, view, pos, id) -> createGameDialog(m_devices.get(pos)));
        // Paired devices are listed first; discovery appends the rest through the receiver.
        for (BluetoothDevice device : m_adapter.getBondedDevices()) {
            addDevice(device);
        }
        findViewById(resRefreshDevicesButton()).setOnClickListener(v -> {
            findViewById(resRefreshingDevicesProgressBar()).setVisibility(View.VISIBLE);
            // Found devices arrive one by one at the receiver.
            m_adapter.startDiscovery();
        });
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(m_receiver, filter);
        // Listening starts as soon as the screen opens, so either device may be the one that
        // connects.
        new Thread(this::listen).start();
    }

    private void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares addresses, so a paired device found again by discovery
        // is listed once.
        if (!m_devices.contains(device)) {
            m_devices.add(device);
            m_listAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    private void listen() {
        try {
            // accept blocks until one peer connects; the server socket is then closed, so one
            // incoming game is taken per listen.
            m_serverSocket = m_adapter.listenUsingRfcommWithServiceRecord("chess", UUID.fromString(getStringBTUUID()));
            BluetoothSocket socket = m_serverSocket.accept();
            m_serverSocket.close();
            BTConnManager conn = new BTConnManager(socket);
            // The hello line from connect: name, begin flag, rules index; "phone\t1\t0" means the
            // caller named phone begins with variant 0.
            String[] hello = conn.readLine().split("\t");
            int rules = Integer.parseInt(hello[2]);
            // An unsupported variant closes the connection and ends listening.
            if (!isSupportedRuleVariant(rules)) {
                conn.close();
                return;
            }
            SetRulesVariant(rules);
            String name = m_adapter.getName();
            // The reply is this adapter's name, which the caller reads as the other player's name.
            conn.send(name);
            // The flag is from the caller's side, so 1 means this device does not begin and the
            // caller's name comes first.
            boolean otherBegins = hello[1].equals("1");
            // Opened on the UI thread with the beginner's name first.
            runOnUiThread(() -> open(conn, !otherBegins, otherBegins ? hello[0] : name, otherBegins ? name : hello[0]));
        } catch (IOException e) {
            // Closing the server socket in onDestroy also lands here, since it makes a pending
            // accept throw.
            Log.i("bluetooth", "not listening", e);
        }
    }

    private void createGameDialog(final BluetoothDevice device) {
        final View view = getLayoutInflater().inflate(resDialogCreateBTGame(), null);
        ((CompoundButton) view.findViewById(resStartYouRadio())).setChecked(true);
        new AlertDialog.Builder(this).setView(view).setPositiveButton(android.R.string.ok, (d, w) -> {
            // Same rule as the one-player menu: you begin unless the opponent radio is checked,
            // and the random radio flips a coin.
            boolean you = !((CompoundButton) view.findViewById(resStartOppRadio())).isChecked()
                    && (!((CompoundButton) view.findViewById(resStartRandRadio())).isChecked() || new Random().nextBoolean());
            connect(device, textOr(view.findViewById(resUsernameEditText()), R.string.defaultPlayerName), you);
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void connect(final BluetoothDevice device, final String name, final boolean you) {
        // An id of 0 means the layout has no connecting indicator.
        if (resConnectingGroupLayout() != 0) {
            findViewById(resConnectingGroupLayout()).setVisibility(View.VISIBLE);
        }
        new Thread(() -> {
            try {
                // Discovery is stopped first, since an ongoing scan slows connection attempts.
                m_adapter.cancelDiscovery();
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(getStringBTUUID()));
                socket.connect();
                BTConnManager conn = new BTConnManager(socket);
                // The begin flag is 1 when you start, and the rules index sent is always 0: a
                // device named phone that begins sends "phone\t1\t0".
                conn.send(name + "\t" + (you ? 1 : 0) + "\t0");
                // Blocks until the listener replies; this read happens before the controller
                // starts the connection's reading thread.
                String other = conn.readLine();
                // Opened on the UI thread with the beginner's name first.
                runOnUiThread(() -> open(conn, you, you ? name : other, you ? other : name));
            } catch (IOException e) {
                Log.e("bluetooth", "cannot connect", e);
            }
        }).start();
    }

    private void open(BTConnManager conn, boolean humanBegin, String... names) {
        // Static hand-off that GameActivity.onCreate takes in bluetooth mode.
        BTConnManager.s_current = conn;
        startGame(y6.GameMode.bluetooth, humanBegin, names);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(m_receiver);
        try {
            if (m_serverSocket != null) {
                // Closing also unblocks a pending accept, so the listen thread ends.
                m_serverSocket.close();
            }
        } catch (IOException e) {
            Log.e("bluetooth", "close", e);
        }
    }
}
