/*
 * Tests TCP connections created by EaseConnect against a plain ServerSocket on loopback. In the
 * first test a peer thread reads exactly four bytes, answers them in upper case, then blocks on
 * one more read. The connection must then report "PING" to onSuccess, and disconnect must close
 * the socket so that read returns -1. The calls run in the order connect, send, disconnect. The
 * second test shows that connect to a freshly released port throws IOException.
 */
package com.lorsatra.ease_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lorsatra.ease_connect.interfaces.IConnection;
import com.lorsatra.ease_connect.requests.data.TcpRequestData;
import com.lorsatra.ease_connect.responses.StringResponseListener;
import com.lorsatra.ease_connect.settings.TcpConnectionSettings;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpConnectionTest {

    @Test
    public void tcpConnectionSendsTheDataAndHandsOnThePeersAnswer() throws Exception {
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        ExecutorService peer = Executors.newSingleThreadExecutor();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The peer answers the request in upper case, then waits for the connection to close.
            Future<Integer> afterAnswer = peer.submit(() -> {
                try (Socket socket = server.accept()) {
                    // Four bytes match "ping"; readFully blocks until all of them have arrived.
                    byte[] request = new byte[4];
                    new DataInputStream(socket.getInputStream()).readFully(request);
                    socket.getOutputStream().write(new String(request, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
                    // Returns -1 only at end of stream, which happens when the client closes its
                    // side.
                    return socket.getInputStream().read();
                }
            });
            TcpConnectionSettings settings = new TcpConnectionSettings();
            settings.setAddress("127.0.0.1");
            settings.setPort(server.getLocalPort());
            settings.setTimeout(5000);

            // Registered under the name "tcp"; connect() must be called before send.
            IConnection connection = EaseConnect.createConnection("tcp", settings);
            connection.connect();
            connection.send(new TcpRequestData("ping".getBytes(StandardCharsets.UTF_8)), new StringResponseListener() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    outcomes.add("success " + result);
                }

                @Override
                public void onFail(int statusCode, String result) {
                    outcomes.add("fail " + result);
                }

                @Override
                public void onError(String error) {
                    outcomes.add("error " + error);
                }
            });

            // The peer's four bytes "PING" reach onSuccess as a string.
            assertEquals("success PING", outcomes.poll(10, TimeUnit.SECONDS));
            connection.disconnect();
            // -1 shows that disconnect closed the socket, ending the peer's final read.
            assertEquals(-1, (int) afterAnswer.get(10, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the peer if it is still blocked, for example when the test
            // failed before connecting.
            peer.shutdownNow();
        }
    }

    @Test
    public void aConnectionToAPortThatNobodyListensOnFails() throws Exception {
        TcpConnectionSettings settings = new TcpConnectionSettings();
        settings.setAddress("127.0.0.1");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The port is released when the try block closes the socket, so nothing listens there
            // by the time connect runs.
            settings.setPort(closed.getLocalPort());
        }
        // The method reference defers connect() until assertThrows invokes it.
        assertThrows(IOException.class, EaseConnect.createConnection("tcp", settings)::connect);
    }
}
