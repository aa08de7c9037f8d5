/*
 * Wraps a connected Bluetooth socket as a channel of UTF-8 text lines. Every outgoing line gets a
 * newline and is flushed at once. Incoming lines are read either synchronously with readLine, as
 * in the menu's handshake, or by this thread once setListener starts it, which then posts each
 * line to the listener on the main thread. A static slot carries the open connection from the
 * Bluetooth menu to the game screen.
 */
package u6;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class BTConnManager extends Thread {
    public interface Listener {
        void received(String line);
    }

    /**
     * Set by the Bluetooth menu just before it starts a game; GameActivity takes it only in
     * bluetooth mode.
     */
    public static BTConnManager s_current;

    private final BluetoothSocket m_socket;
    private final BufferedReader m_in;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private Listener m_listener;

    public BTConnManager(BluetoothSocket socket) throws IOException {
        m_socket = socket;
        m_in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    public String readLine() throws IOException {
        return m_in.readLine();
    }

    public void setListener(Listener listener) {
        m_listener = listener;
        // The reading thread starts here, so any synchronous readLine handshake must already be
        // finished.
        start();
    }

    @Override
    public void run() {
        try {
            for (String line; (line = m_in.readLine()) != null; ) {
                // Copied into a final local so the posted lambda can capture it.
                final String received = line;
                // Posting to the main looper lets the listener show dialogs and toasts.
                m_handler.post(() -> m_listener.received(received));
            }
        } catch (IOException e) {
            // A failed or closed socket ends the loop; a normal end of stream ends it quietly.
            Log.i("bluetooth", "connection closed", e);
        }
    }

    public void send(String line) {
        try {
            m_socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            m_socket.getOutputStream().flush();
        } catch (IOException e) {
            Log.e("bluetooth", "send", e);
        }
    }

    public void close() {
        try {
            m_socket.close();
        } catch (IOException e) {
            Log.e("bluetooth", "close", e);
        }
    }
}
