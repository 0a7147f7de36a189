/*
 * Keeps one TLS WebSocket client connected to the AccuServer host, handing incoming messages to
 * the program and wrapping outgoing adapter replies. initialize stores the target, starts a thread
 * that runs the blocking connect loop, and schedules a ping timer that fires every minute. The
 * connect loop, the client callbacks and the timer task share the isConnected and disableHostPing
 * flags and the current webSocket. When a connected client closes, onClose clears isConnected and
 * calls the connect loop again, which retries until a handshake succeeds.
 */
package Connector;

import AccuServerBase.Utility;

import SymeRio.SymeRio_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnector {
    /**
     * A new client is assigned on every connection attempt, so this is null until the connect loop
     * has run once, and send and pingAccuPOSHost use whichever client was built last.
     */
    HostWebSocket webSocket = null;
    SymeRio_2 program = null;
    String webSocketUri = "";
    String hostname = "";
    /**
     * Set true by the first onOpen and never reset, so it tells whether any connection ever
     * opened, unlike isConnected.
     */
    boolean started = false;
    /**
     * Written by the connect loop, onOpen and onClose and read by the timer task; it is the exit
     * condition of both retry loops.
     */
    boolean isConnected = false;
    /**
     * Set only by a PingDisable message and never cleared; once it is set the timer task cancels
     * itself.
     */
    boolean disableHostPing = false;

    private String port;
    private int sleepTime = 3000;

    /**
     * Returns at once because the connect loop runs on its own thread. Each call starts another
     * connect thread and another Timer, so call it once, with port and hostname already known.
     */
    public void initialize(SymeRio_2 program, String hostname, String port)
    {
        this.program=program;
        this.port = port;
        this.hostname=hostname;

        StartHostWebSocketClient clientThread = new StartHostWebSocketClient(program);
        clientThread.start();
        startPingHostConnectionTimer();
    }

    /**
     * Takes effect on the next connection attempt, because the URI is rebuilt from hostname on
     * each pass of the loop.
     */
    public void setHostAddress(String hostname)
    {
        this.hostname = hostname;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Example: with username u and message OK, the frame is the Request AdapterResponse element,
     * then UserId u, then AdapterData OK, concatenated with no enclosing root element.
     */
    public void send(String message)
    {
        String response = "<Request>AdapterResponse</Request><UserId>"+program.username+"</UserId><AdapterData>"+message+"</AdapterData>";
        webSocket.send(response);
    }

    /**
     * Only closes an open client. Reconnection then comes from onClose, which sees isConnected
     * still true and starts retrying.
     */
    public void restartHostWebSocketClient(){
        if(webSocket!=null && webSocket.isOpen()){
            program.addToText("Closing WebSocket Client Connection on"+hostname);
            webSocket.close();
        }
    }

    private void startHostWebSocketClient(){
        // Stops a second loop from starting while a connection is up, for example when onClose
        // calls in after another path has already reconnected.
        if(isConnected){
            return; //test to see if already started
        }
        System.out.println("Starting WebSocket Client Connection\n Connecting to " + hostname + " on port " + port);
        isConnected=false;
        while(!isConnected){
            try {
                program.addToText("Connecting to " + hostname + " on port " + port);
                program.setStatus("Connecting...");
                String uri = "wss://" + hostname + ":" + port + "/Adapter"; 
                String trustStoreFile  = System.getProperty("user.dir")+"/clienttruststore.jks";
                String keyStoreFile = System.getProperty("user.dir")+"/client.jks";
                
                // Host mode appends the encrypted UserId fragment as an extra path segment and
                // switches both the trust store and the key store files.
                if(program.connectViaHost){ //connecting through the host
                    String xml = "<UserId>"+program.username+"</UserId>";
                    uri = uri + "/" + program.encryptForFileStorage(xml);
                    trustStoreFile = System.getProperty("user.dir")+"/truststore.ts";
                    keyStoreFile = System.getProperty("user.dir")+"/keystore.jks";
                }
                
                webSocket = new HostWebSocket(new URI(uri));

                KeyStore trustStore  = KeyStore.getInstance("JKS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                InputStream trustStoreStream = new FileInputStream(trustStoreFile);
                trustStore.load(trustStoreStream,"KEYSTORE_PASSWORD".toCharArray());
                // The trust manager decides which server certificates the TLS handshake accepts.
                trustManagerFactory.init(trustStore);
                
                KeyStore keyStore = KeyStore.getInstance("JKS");
                
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                
                InputStream keyStoreStream = new FileInputStream(keyStoreFile);
                
                keyStore.load(keyStoreStream,"KEYSTORE_PASSWORD".toCharArray());
                // The key manager offers the keys in this store when the server asks the client to
                // authenticate.
                keyManagerFactory.init(keyStore,"KEYSTORE_PASSWORD".toCharArray());
                              
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // A null SecureRandom makes the context use the platform default source of
                // randomness.
                sslContext.init(keyManagerFactory.getKeyManagers(),trustManagerFactory.getTrustManagers(),null);
                SSLSocketFactory factory = sslContext.getSocketFactory();

                System.out.println("Creating Socket");
                // The TLS socket has to be installed before connectBlocking, or the client would
                // open its own plain socket.
                webSocket.setSocket(factory.createSocket());
                System.out.println("Socket Created");
                
                // connectBlocking waits for the handshake. On false, isConnected stays false and
                // the pass ends in the 60 second retry wait.
                if(!webSocket.connectBlocking()){
                    if(!isConnected){
                        program.addToText(String.format("Could not establish connection with the AccuServer on %s", hostname) );
                    }
                }else{
                    isConnected=true;
                    program.addToText(String.format("Connected with the AccuServer on %s", hostname) );
                }
            } catch (URISyntaxException ex) {
                // Each catch below reports to both the screen text and the log and then falls
                // through to the retry wait, so no exception ends the loop.
                program.addToText("The given URI for the host server is invalid");

                program.addToLog("The given URI for the host server is invalid");
                program.addToLog(ex);
            } catch (KeyStoreException ex) {
                program.addToText("Could not load the key store for a secure connection with the host server");

                program.addToLog("Could not load the key store for a secure connection with the host server");
                program.addToLog(ex);
            } catch (IOException ex) {
                program.addToText("Could not load the key store file for a secure connection with the host server");

                program.addToLog("Could not load the key store file for a secure connection with the host server");
                program.addToLog(ex);
            } catch (NoSuchAlgorithmException ex) {
                program.addToText("Invalid encryption algorithm for secure connection with the host server");

                program.addToLog("Invalid encryption algorithm for secure connection with the host server");
                program.addToLog(ex);
            } catch (CertificateException ex) {
                program.addToText("Invalid certificate for a secure connection with the host server");

                program.addToLog("Invalid certificate for a secure connection with the host server");
                program.addToLog(ex);
            } catch (UnrecoverableKeyException ex) {
                program.addToText("Unrecoverable key for a secure connection with the host server");

                program.addToLog("Unrecoverable key for a secure connection with the host server");
                program.addToLog(ex);
            } catch (KeyManagementException ex) {
                program.addToText("Unable to load key store management for a secure connection with the host server");

                program.addToLog("Unable to load key store management for a secure connection with the host server");
                program.addToLog(ex);
            } catch (InterruptedException ex) {
                program.addToText("Connection with secure host server interrupted");

                program.addToLog("Connection with secure host server interrupted");
                program.addToLog(ex);
            } catch (Exception ex) {
                ex.printStackTrace();
                program.addToText("Exception starting Starting WebSocket Client: " + ex.getMessage());

                program.addToLog("Exception starting Starting WebSocket Client: " + ex.getMessage());
                program.addToLog(ex);
            }
            if(!isConnected){
                program.addToText("Starting AccuServer connection retry");
                try{
                    // Sixty seconds between attempts. An interrupt is swallowed, so the loop keeps
                    // retrying.
                    Thread.sleep(60000);
                }catch(Exception ex){                    
                }
            }
        }

    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * The library calls these methods on its own threads, which is why they update the outer
     * class's shared flags.
     */
    class HostWebSocket extends WebSocketClient {

        public HostWebSocket(URI serverUri) {
            super(serverUri);
            // disable the connection lost check, then set it to 300 seconds
            setConnectionLostTimeout(0);
            setConnectionLostTimeout(300);
        }

        @Override
        public void onOpen(ServerHandshake sh) {
            started = true;
            isConnected=true;
            System.out.println("Connection open");
            program.addToLog("Connection open");
            program.setStatus("waiting . . . ");
        }

        @Override
        public void onMessage(String message) {
            System.out.println("On Message " + message);
            // Request is checked before action, so action matters only when Request is neither
            // PingResponse nor PingDisable.
            String action = Utility.getElement("action",message);
            String request = Utility.getElement("Request",message);
            if(request.equals("PingResponse")){
                System.out.println("PingResponse");
            }else if(request.equals("PingDisable")){
                // just disable the ping
                System.out.println("PingDisable");
                program.addToLog("PingDisable");
                disableHostPing=true;
            }else if(action.contains("AccuPOSHostConnected")){
                program.addToText("Successfully Connected to AccuPOSHost\n");
                program.addToLog("Successfully Connected to AccuPOSHost");
            }else{
                program.addToLog("onMessage sending request for processing");
                // Anything not recognised as a ping or connect notice goes unchanged to the
                // program's request handler.
                program.handleRequest(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            program.addToLog("onClose - closing connection and reconnecting. reason:"+reason+" remote:"+remote);
            program.setStatus("Disconnected");
            // A client that never connected was made by a connect loop that goes on retrying, so
            // only the close of a connected one starts another loop.
            if(!isConnected){
                return;
            }
            // Cleared before looping, so the connect loop's guard no longer returns early and a
            // new connection can be built.
            isConnected=false;
            while(!isConnected){
                program.addToText("Retrying AccuServer connection every 15 seconds");    
                // Trace: time starts at 60000 and drops by 15000 per pass, so attempts fall after
                // 15, 30, 45 and 60 seconds. Each attempt blocks inside the connect loop until it
                // connects, and the next isConnected check then returns.
                int time = 60*1000;
                //try connecting for a minute, in 15 second steps
                try{
                    while(time>0){
                        Thread.sleep(15000);
                        time-=15000;
                        if (isConnected)
                            return;               
                        startHostWebSocketClient();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }            
            }
        }

        @Override
        public void onError(Exception ex) {
            System.out.println("On Error");
            ex.printStackTrace();
            program.addToLog(ex);
        }
    }

    /**
     * Runs the blocking connect loop off the caller's thread. run calls the outer method, which
     * uses the outer program field, not this one.
     */
    class StartHostWebSocketClient extends Thread{
        SymeRio_2 program = null;
        public StartHostWebSocketClient(SymeRio_2 program) {
            this.program=program;
        }

        @Override
        public void run() {
            startHostWebSocketClient();
        }
    }
    
    
    void startPingHostConnectionTimer(){
        // A fresh Timer per call, never cancelled here. The first run comes 60 seconds after
        // scheduling and then one every 60 seconds.
        java.util.Timer pingHostConnectionTimer = new java.util.Timer();
        pingHostConnectionTimer.schedule(new PingHostConnectionTimer(),60000, 60000);
    }
    
    class PingHostConnectionTimer extends TimerTask{

        public void run() {
            pingAccuPOSHost();            
            // The cancel comes after the ping call, and pingAccuPOSHost already skips sending when
            // pings are disabled, so the last run sends nothing.
            if(disableHostPing){
                cancel();
            }
        }        
    }

    public void pingAccuPOSHost(){
        // Pings go out only while connected and not disabled. The server's PingResponse is just
        // printed by onMessage.
        if(isConnected && !disableHostPing){
            System.out.println("Ping");
            program.addToLog("Pinging AccuPOSHost");
            String msg = "<Request>Ping</Request><Action>Ping</Action>";
            webSocket.send(msg);
        }
    }
    
    
}
