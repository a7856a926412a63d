/*
 * Keeps one UDP socket and one single-thread executor as static state shared by all callers.
 * connect creates them, send queues one datagram per frame on the executor, and disconnect queues
 * the socket close behind pending sends before dropping both references. Every send and the close
 * run on that one thread, so frames leave in call order and none is sent on a closed socket. All
 * entry points are synchronized on the class.
 */
package com.jalnotor.app.utils;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** UDP command link to the camera module; host/port from jalnotor.cmd.host / jalnotor.cmd.port. */
public final class CMDSendUtil {
    private static final String TAG = "CMDSendUtil";
    private static DatagramSocket socket;
    private static ExecutorService executor;

    private CMDSendUtil() {
    }

    public static synchronized void connect() {
        try {
            // Repeated calls keep the existing socket and executor. If the socket cannot be
            // created, the exception also skips creating the executor, so isConnected stays false.
            if (socket == null) {
                socket = new DatagramSocket();
            }
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
        } catch (IOException e) {
            Log.e(TAG, "connect", e);
        }
    }

    /** Closes the link after the frames already queued are sent. */
    public static synchronized void disconnect() {
        if (executor != null) {
            if (socket != null) {
                final DatagramSocket s = socket;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        s.close();
                    }
                });
            }
            // shutdown lets already queued tasks, including the close above, finish but accepts no
            // new ones. The references are cleared right away, so isConnected turns false and
            // later sends are dropped before the socket is actually closed.
            executor.shutdown();
        } else if (socket != null) {
            socket.close();
        }
        socket = null;
        executor = null;
    }

    public static synchronized boolean isConnected() {
        return socket != null;
    }

    /** Sends frame on the link's thread; dropped when not connected. */
    public static synchronized void send(final byte[] frame) {
        if (socket == null || executor == null) {
            Log.d(TAG, "not connected, frame dropped");
            return;
        }
        final DatagramSocket s = socket;
        // Host and port are read from system properties on every send, so a change affects the
        // next frame. Name resolution happens on the executor thread, not on the caller's.
        final String host = System.getProperty("jalnotor.cmd.host", "192.168.1.1");
        final int port = Integer.getInteger("jalnotor.cmd.port", 8090);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(host), port));
                } catch (IOException e) {
                    Log.e(TAG, "send", e);
                }
            }
        });
    }
}
