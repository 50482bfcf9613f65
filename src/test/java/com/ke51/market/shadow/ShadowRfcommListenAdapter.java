package com.ke51.market.shadow;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's Bluetooth adapter, keeping the RFCOMM server socket the app listens on
 * (BtConnectServer keeps it inside its listening thread), so a remote device (the top screen) can connect
 * to it with ShadowBluetoothServerSocket.deviceConnected.
 */
@Implements(value = BluetoothAdapter.class, isInAndroidSdk = false)
public class ShadowRfcommListenAdapter extends ShadowBluetoothAdapter {

    /** The server socket of the last listenUsingRfcommWithServiceRecord, null before one. */
    public static volatile BluetoothServerSocket lastServer;

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        lastServer = server;
        return server;
    }

    /**
     * Waits up to ms for the app to listen, connects a remote device to it and reads what the app
     * sends, one line at a time, into lines (on a thread of its own). Returns the device's socket.
     */
    public static BluetoothSocket connect(String address, long ms, final List<String> lines) throws Exception {
        for (long t = 0; lastServer == null && t < ms; t += 50) {
            Thread.sleep(50);
        }
        if (lastServer == null) {
            throw new IllegalStateException("the app listens on no RFCOMM server");
        }
        BluetoothSocket socket = shadowOf(lastServer).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        final BufferedReader in = new BufferedReader(new InputStreamReader(
                shadowOf(socket).getOutputStreamSink(), "UTF-8"));
        Thread reader = new Thread("top screen reader") {
            @Override
            public void run() {
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.add(line);
                    }
                } catch (IOException ignored) {
                    // the app closed its socket
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return socket;
    }
}
