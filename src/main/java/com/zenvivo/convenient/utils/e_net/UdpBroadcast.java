/*
 * Sends one text per send call over a shared datagram socket and collects the answers. open
 * creates the socket with broadcast enabled and a one-second receive timeout, send transmits and
 * then listens on a new thread, and close releases the socket. open must come before send, which
 * does nothing while the socket is null.
 */
package com.zenvivo.convenient.utils.e_net;

import com.zenvivo.convenient.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts a text on the local network (to 255.255.255.255, or to the address the system
 * property udp.broadcast.address gives, as the tests do for this machine); once no reply has come
 * for a second, hands the replies to onReceived on a background thread.
 */
public abstract class UdpBroadcast {

    private static final String TAG = "UdpBroadcast";
    private static final int PORT = 48899;
    private static final int REPLY_WAIT_MS = 1000;
    private DatagramSocket socket;

    public abstract void onReceived(List<DatagramPacket> packets);

    public void open() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(REPLY_WAIT_MS);
        } catch (SocketException e) {
            LogUtils.e(TAG, "open: " + e);
        }
    }

    public void send(final String text) {
        // Copying the field lets the thread keep its socket even if close later clears the field.
        // Closing the socket still makes receive throw an IOException, which is logged, and
        // onReceived is then not called.
        final DatagramSocket s = socket;
        if (s == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DatagramPacket> packets = new ArrayList<>();
                try {
                    byte[] data = text.getBytes();
                    s.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(System.getProperty("udp.broadcast.address", "255.255.255.255")), PORT));
                    // Each receive waits up to REPLY_WAIT_MS, so the loop ends only through the
                    // timeout. Every packet gets its own buffer, and replies longer than 1024
                    // bytes are cut.
                    while (true) {
                        byte[] buffer = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        s.receive(packet);
                        packets.add(packet);
                    }
                } catch (SocketTimeoutException e) {
                    onReceived(packets);
                } catch (IOException e) {
                    LogUtils.e(TAG, "send: " + e);
                }
            }
        }).start();
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
