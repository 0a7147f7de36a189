/*
 * Stand-in for the point-of-sale server, which can't be had: a TLS WebSocket server on 127.0.0.1
 * that requires the adapter's client certificate, takes the adapter at /Adapter (local mode) and
 * /Adapter/<token> (host mode), answers pings, sends each line typed on its standard input to the
 * adapter and prints each message it receives.
 * Start: java -cp SymeRio.jar StandIn.PosServer PORT [KEY_STORE_FOLDER]
 */
package StandIn;

import SymeRio.SymeRio_2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class PosServer extends WebSocketServer {
    static final char[] PASSWORD = "KEYSTORE_PASSWORD".toCharArray();

    /**
     * Serves with server.jks as key store and servertrust.jks as trust store from keyFolder.
     */
    public PosServer(int port, String keyFolder) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(load(keyFolder + "/server.jks"), PASSWORD);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(load(keyFolder + "/servertrust.jks"));
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        SSLParameters parameters = new SSLParameters();
        parameters.setNeedClientAuth(true);
        setWebSocketFactory(new SSLParametersWebSocketServerFactory(sslContext, parameters));
        setReuseAddr(true);
    }

    static KeyStore load(String file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream input = new FileInputStream(file)) {
            keyStore.load(input, PASSWORD);
        }
        return keyStore;
    }

    /**
     * Undoes SymeRio_2.encryptForFileStorage.
     */
    public static String decrypt(String token) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SymeRio_2.ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(HexFormat.of().parseHex(token)), StandardCharsets.UTF_8);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path.startsWith("/Adapter/")) {
            try {
                System.out.println("Adapter connected through the host as " + decrypt(path.substring("/Adapter/".length())));
                conn.send("<action>AccuPOSHostConnected</action>");
            } catch (Exception ex) {
                System.out.println("Refused a host token that does not decrypt: " + ex);
                conn.close();
            }
        } else if (path.equals("/Adapter")) {
            System.out.println("Adapter connected at " + handshake.getFieldValue("Host"));
        } else {
            System.out.println("Refused the unknown path " + path);
            conn.close();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("Received: " + message);
        if (message.contains("<Request>Ping</Request>")) {
            conn.send("<Request>PingResponse</Request>");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("Adapter disconnected: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("Error: " + ex);
    }

    @Override
    public void onStart() {
        System.out.println("Listening on 127.0.0.1:" + getPort() + "; each line typed here goes to the adapter");
    }

    public static void main(String[] args) throws Exception {
        PosServer server = new PosServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : ".");
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (!line.isBlank()) {
                server.broadcast(line);
            }
        }
    }
}
