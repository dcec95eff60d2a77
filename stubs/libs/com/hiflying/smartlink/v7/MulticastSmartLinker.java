// Stand-in for HF SmartLink (not served by any registry here): sends the Wi-Fi name and password as UDP broadcasts until a module answers.
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Every half second a packet "ssid\npassword" (UTF-8) goes to 255.255.255.255:PORT (system
 * property udp.broadcast.address gives another address, as the tests do for this machine). A module
 * answers the sender with its MAC address as text: the listener then gets onLinked and
 * onCompleted. With no answer within TIMEOUT_MS it gets onTimeOut. Callbacks run on the main
 * thread.
 */
public class MulticastSmartLinker implements ISmartLinker {
    private static final String TAG = "MulticastSmartLinker";
    public static final int PORT = 49999;
    private static final int TIMEOUT_MS = 60 * 1000;
    private static final int SEND_INTERVAL_MS = 500;
    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnSmartLinkListener listener;
    private boolean running;

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    /** Throws when a run is already going or no socket can be opened. */
    @Override
    public synchronized void start(Context context, String password, String ssid) throws Exception {
        if (running) {
            throw new IllegalStateException("smart link is already running");
        }
        final DatagramSocket socket = new DatagramSocket();
        socket.setBroadcast(true);
        socket.setSoTimeout(SEND_INTERVAL_MS);
        final byte[] data = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SmartLinkedModule module = null;
                long end = System.currentTimeMillis() + TIMEOUT_MS;
                byte[] buf = new byte[256];
                try {
                    InetAddress broadcast = InetAddress.getByName(System.getProperty("udp.broadcast.address", "255.255.255.255"));
                    while (module == null && System.currentTimeMillis() < end) {
                        socket.send(new DatagramPacket(data, data.length, broadcast, PORT));
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(reply);
                            module = new SmartLinkedModule(new String(buf, 0, reply.getLength(),
                                    StandardCharsets.UTF_8).trim(), reply.getAddress().getHostAddress());
                        } catch (SocketTimeoutException e) {
                            // no answer yet: send again
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "run: ", e);
                } finally {
                    socket.close();
                    synchronized (MulticastSmartLinker.this) {
                        running = false;
                    }
                }
                final SmartLinkedModule linked = module;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnSmartLinkListener l = listener;
                        if (l == null) {
                            return;
                        }
                        if (linked != null) {
                            l.onLinked(linked);
                            l.onCompleted();
                        } else {
                            l.onTimeOut();
                        }
                    }
                });
            }
        }).start();
    }
}
