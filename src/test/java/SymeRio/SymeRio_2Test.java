package SymeRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Connector.WebSocketConnector;

import StandIn.PosServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program as main starts it, in surefire's working directory, connected over TLS to the
 * server stand-in on loopback.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SymeRio_2Test {
    /**
     * Shared by every test in this class; data sits under the working directory that the program
     * also uses.
     */
    static Server server;
    static SymeRio_2 program;
    static File data = new File("data").getAbsoluteFile();

    static class Server extends PosServer {
        CountDownLatch started = new CountDownLatch(1);
        BlockingQueue<ClientHandshake> opened = new LinkedBlockingQueue<>();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();

        Server(int port) throws Exception {
            super(port, ".");
        }

        @Override
        public void onStart() {
            // Lets start wait until the listener is up before the program first connects.
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            super.onOpen(conn, handshake);
            opened.add(handshake);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            super.onMessage(conn, message);
            received.add(message);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        String script = System.getProperty("basedir") + "/stubs/make-keystores.sh";
        // The script must exit with 0; it writes the keystores into the working directory for the
        // TLS connection.
        assertEquals(0, new ProcessBuilder("bash", script, ".").inheritIO().start().waitFor());
        data.mkdirs();
        // Removes journals left by earlier runs, so that the file count in the pretest test starts
        // from this run alone.
        for (File old : data.listFiles()) {
            old.delete();
        }
        // The first row ends with an empty ninth field and has an ampersand to escape. A blank
        // line follows, then a quoted description that holds a pipe.
        Files.writeString(new File(data, "items.psv").toPath(), "A1|Coffee & milk|4000|1.50|ST|Y|111|Inventory|\n\nB2|\"Tea | herbal\"|4010|2|V|N|222|Service|Size\n");
        Files.writeString(new File(data, "customers.csv").toPath(), "C1,Smith & Sons\nC2,\"Doe, Jane\"\n");
        int port = freePort();
        Files.writeString(new File(SymeRio_2.SETTINGS_FILE).toPath(), "port=" + port + "\nhostAddress=127.0.0.1\ndataFolder="
                + data.getPath() + "\npretest=false\nconnectViaHost=false\n");
        server = new Server(port);
        server.start();
        // The server must be listening before the program starts, so the first connection attempt
        // finds it.
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        program = new SymeRio_2();
        program.start();
    }

    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            // Binding to port 0 lets the system pick a port, which is free again once the socket
            // closes.
            return free.getLocalPort();
        }
    }

    static String text() {
        // Takes the first text area found in the frame as the message area.
        return find(program.frame, JTextArea.class, area -> true).getText();
    }

    /**
     * Sends the request to every connection and skips queued messages that are not answers, such
     * as pings. Each poll waits up to 10 seconds, and a null after that fails the test.
     */
    static String ask(String request) throws InterruptedException {
        server.broadcast(request);
        String message;
        do {
            message = server.received.poll(10, TimeUnit.SECONDS);
        } while (message != null && !message.contains("<Response>"));
        assertNotNull(message, "no answer to " + request);
        return message;
    }

    /**
     * Searches depth-first and returns the first match in component order, or null when none
     * matches.
     */
    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the open windows every 100 ms, about 10 seconds in all, because dialogs appear on the
     * event thread some time after they are requested.
     */
    static JDialog dialog(Predicate<JDialog> test) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && test.test((JDialog) window)) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    static void click(Container root, String label) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, b -> label.equals(b.getText()));
        // invokeLater does not wait for the click. A click that opens a modal dialog would
        // otherwise block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        // Polls for about 10 seconds, then asserts the condition one last time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void flush() throws Exception {
        // An empty task run with invokeAndWait returns only after every event queued before it has
        // run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    static Properties settings() throws Exception {
        Properties settings = new Properties();
        try (InputStream input = new FileInputStream(SymeRio_2.SETTINGS_FILE)) {
            settings.load(input);
        }
        return settings;
    }

    @Test
    @Order(1)
    void startConnectsOverTlsAndAnswersTheItems() throws Exception {
        // In local mode the connection path is plain /Adapter, with no user id.
        ClientHandshake handshake = server.opened.poll(20, TimeUnit.SECONDS);
        assertEquals("/Adapter", handshake.getResourceDescriptor());
        String answer = ask("<Request>GetItems</Request>");
        // The answer arrives inside an AdapterResponse with an empty UserId. It shows & escaped,
        // the price as 1.50, Y as true, and the empty ninth field as empty Choices.
        assertTrue(answer.startsWith("<Request>AdapterResponse</Request><UserId></UserId><AdapterData><Response>GetItems</Response><Items>"
                + "<Item><Id>A1</Id><Description>Coffee &amp; milk</Description><SalesAccount>4000</SalesAccount><Price>1.50</Price>"
                + "<VatCode>ST</VatCode><Stock>true</Stock><Sku>111</Sku><Type>Inventory</Type><Choices></Choices></Item>"
                + "<Item><Id>B2</Id><Description>Tea | herbal</Description>"), answer);
        assertTrue(answer.endsWith("<Stock>false</Stock><Sku>222</Sku><Type>Service</Type><Choices>Size</Choices></Item></Items></AdapterData>"), answer);
        assertTrue(text().contains("Connected with the AccuServer on localhost"), text());
        assertTrue(text().contains("GetItems: 2 items sent"));
    }

    @Test
    @Order(2)
    void getCustomersListsTheCustomers() throws Exception {
        // The quoted comma stays inside the second customer's name.
        assertTrue(ask("<Request>GetCustomers</Request>").contains("<Response>GetCustomers</Response><Customers><Customer><Id>C1</Id>"
                + "<Name>Smith &amp; Sons</Name></Customer><Customer><Id>C2</Id><Name>Doe, Jane</Name></Customer></Customers>"));
    }

    @Test
    @Order(3)
    void postSalesWritesTheJournalAndAnswersTheTotals() throws Exception {
        // Two identical cash sales plus one account sale give 3 invoices. The totals are items
        // 2×3=6.00, tax 2×0.24=0.48 and tender 2×3.24=6.48, and the merged A1 line has quantity
        // 2+2=4.
        String sale = SalesSummaryTest.invoice(true, 3.24, SalesSummaryTest.line("A1", 2, 3, "") + SalesSummaryTest.tax("ST", 0.24));
        String account = SalesSummaryTest.invoice(false, 9, SalesSummaryTest.line("B2", 1, 9, ""));
        String answer = ask("<Request>PostSales</Request>" + sale + sale + account);
        assertTrue(answer.contains("<Invoices>3</Invoices><ItemsTotal>6.00</ItemsTotal><TaxTotal>0.48</TaxTotal><TenderTotal>6.48</TenderTotal><File>sales-"), answer);
        // The offset of 6 is the length of "<File>".
        String name = answer.substring(answer.indexOf("<File>") + 6, answer.indexOf("</File>"));
        // The empty VAT code and zero Vat1 and Vat2 show the values of a plain line; B2 from the
        // account sale does not appear.
        assertEquals(List.of("ITEM|2026-12-17|A1|A1|4|6.00|4000||0.00|0.00", "TAX|2026-12-17|ST|0.48|2200",
                "TENDER|2026-12-17|CASH|Cash|6.48|1000"), Files.readAllLines(new File(data, name).toPath()));
    }

    @Test
    @Order(4)
    void wrongRequestsAndFailuresAnswerAnError() throws Exception {
        // The answer ends with the request and its Error, with nothing after them inside
        // AdapterData.
        assertTrue(ask("<Request>Bogus</Request>").endsWith("<Response>Bogus</Response><Error>Unknown request Bogus</Error></AdapterData>"));
        assertTrue(ask("<Request>PostSales</Request>").contains("<Error>PostSales without an invoice</Error>"));
        String bad = SalesSummaryTest.invoice(true, 1, "<LineItem><Quantity>x<1</Quantity></LineItem>");
        // The number parser's message carries the input text, and the "<" in it arrives escaped.
        assertTrue(ask("<Request>PostSales</Request>" + bad).contains("<Error>For input string: \"x&lt;1\"</Error>"));
        // These rewrites of items.psv replace the good data for the rest of the run.
        Files.writeString(new File(data, "items.psv").toPath(), "A1|\"open\n");
        assertTrue(ask("<Request>GetItems</Request>").contains("<Error>Found a opening quote, but not ending quote in items.psv, item code A1</Error>"));
        Files.writeString(new File(data, "items.psv").toPath(), "A1|Coffee\n");
        assertTrue(ask("<Request>GetItems</Request>").contains("<Error>Too few fields in items.psv for item A1</Error>"));
        // The failure also reaches the message area, and the earlier one reaches the log file in
        // the working directory.
        assertTrue(text().contains("GetItems failed: Too few fields in items.psv for item A1"));
        assertTrue(Files.readString(new File("apAdapterLog.xml").toPath()).contains("PostSales failed: PostSales without an invoice"));
    }

    @Test
    @Order(5)
    void pretestTogglesIsStoredAndKeepsTheJournalUnwritten() throws Exception {
        // The label is the one the frame shows while pretest is off.
        click(program.frame, "Turn Prestest On");
        waitUntil(() -> text().contains("Pretest is on: PostSales writes no journal"));
        assertEquals("true", settings().getProperty("pretest"));
        assertNotNull(find(program.frame, AbstractButton.class, b -> "Turn Pretest Off".equals(b.getText())));
        // Comparing the number of files in data before and after shows that no journal was
        // written.
        int journals = data.list().length;
        String answer = ask("<Request>PostSales</Request>" + SalesSummaryTest.invoice(true, 1, SalesSummaryTest.line("A1", 1, 1, "")));
        assertTrue(answer.endsWith("<TenderTotal>1.00</TenderTotal><Pretest>true</Pretest></AdapterData>"), answer);
        assertEquals(journals, data.list().length);
        // Turns pretest off directly on the event thread instead of through the button.
        SwingUtilities.invokeAndWait(program::togglePretest);
        assertEquals("false", settings().getProperty("pretest"));
        assertTrue(text().contains("Pretest is off"));
    }

    @Test
    @Order(6)
    void setupStoresTheChosenFolder() throws Exception {
        click(program.frame, "Setup");
        // The file chooser dialog is recognized by what it contains, and the selection is approved
        // on the event thread.
        JFileChooser chooser = find(dialog(d -> find(d, JFileChooser.class, c -> true) != null), JFileChooser.class, c -> true);
        File folder = new File("chosen").getAbsoluteFile();
        folder.mkdirs();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
        waitUntil(() -> text().contains("Data folder: " + folder.getPath()));
        assertEquals(folder.getPath(), settings().getProperty("dataFolder"));
        // Restores the data folder in memory only. The settings file keeps the chosen path until
        // the next save writes data's path back.
        program.dataFolder = data.getPath();
    }

    @Test
    @Order(7)
    void emailStoresTheTrimmedAddress() throws Exception {
        click(program.frame, "Email");
        JDialog input = dialog(d -> find(d, JTextField.class, f -> true) != null);
        // The surrounding spaces check that updateEmail trims the entry.
        SwingUtilities.invokeAndWait(() -> find(input, JTextField.class, f -> true).setText(" me@example.test "));
        click(input, "OK");
        waitUntil(() -> text().contains("Email: me@example.test"));
        assertEquals("me@example.test", settings().getProperty("email"));
    }

    @Test
    @Order(8)
    void diagnosticsZipsTheExistingFiles() throws Exception {
        // A path with no file behind it, which packageDiagnostics must skip.
        program.diagnosticsFilePathArray.add("missing.txt");
        program.packageDiagnostics();
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile("diagnostics.zip")) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        // Entries follow the list order: the two that start adds, while the missing file adds
        // none.
        assertEquals(List.of("apAdapterLog.xml", "SymeRio.properties"), names);
        assertTrue(text().contains("Diagnostics package: " + new File("diagnostics.zip").getAbsolutePath()));
    }

    @Test
    @Order(9)
    void versionAndExitAskInADialog() throws Exception {
        // The version dialog blocks, so it runs on its own thread.
        new Thread(() -> AdapterVersion.main(new String[0])).start();
        JDialog version = dialog(d -> find(d, JOptionPane.class, p -> ("Version " + SymeRio_2.getVersion()).equals(p.getMessage())) != null);
        click(version, "OK");
        SwingUtilities.invokeLater(program.frame::warnExit);
        // Answering No to the exit warning must leave the frame open.
        click(dialog(d -> "Program Exit Warning".equals(d.getTitle())), "No");
        flush();
        assertTrue(program.frame.isDisplayable());
    }

    @Test
    @Order(10)
    void pingsUntilDisabledAndReconnectsWhenTheServerCloses() throws Exception {
        server.received.clear();
        program.connector.pingAccuPOSHost();
        assertEquals("<Request>Ping</Request><Action>Ping</Action>", server.received.poll(5, TimeUnit.SECONDS));
        server.broadcast("<Request>PingDisable</Request>");
        // Gives the program time to handle PingDisable before the next ping is tried.
        Thread.sleep(500);
        program.connector.pingAccuPOSHost();
        assertNull(server.received.poll(1, TimeUnit.SECONDS));
        // Closing every server connection must make the program connect again, within 40 seconds.
        server.getConnections().forEach(WebSocket::close);
        assertEquals("/Adapter", server.opened.poll(40, TimeUnit.SECONDS).getResourceDescriptor());
    }

    @Test
    @Order(11)
    void connectionSetupSavesAndReconnectsInHostMode() throws Exception {
        SwingUtilities.invokeLater(program.frame::doConnectionSetup);
        JDialog setup = dialog(d -> "Connection Setup".equals(d.getTitle()));
        click(setup, "Host Connection");
        flush();
        // In host mode the visible text field is the user name.
        SwingUtilities.invokeAndWait(() -> find(setup, JTextField.class, Component::isVisible).setText("bob"));
        click(setup, "Save");
        ClientHandshake handshake = server.opened.poll(40, TimeUnit.SECONDS);
        // The path after /Adapter/ is the encrypted user id, and the Host header shows that
        // hostAddress is now in use.
        assertEquals("<UserId>bob</UserId>", PosServer.decrypt(handshake.getResourceDescriptor().substring("/Adapter/".length())));
        assertEquals("127.0.0.1:" + server.getPort(), handshake.getFieldValue("Host"));
        assertEquals("true", settings().getProperty("connectViaHost"));
        assertEquals("bob", settings().getProperty("username"));
        waitUntil(() -> text().contains("Successfully Connected to AccuPOSHost"));

        SwingUtilities.invokeLater(program.frame::doConnectionSetup);
        // A new dialog must differ from the first one, which may still be registered as a window.
        JDialog again = dialog(d -> d != setup && "Connection Setup".equals(d.getTitle()));
        click(again, "Local Connection");
        flush();
        JTextField host = find(again, JTextField.class, Component::isVisible);
        assertEquals("localhost", host.getText());
        // Back in local mode the field shows the default host and can be edited; Cancel closes
        // without saving.
        assertTrue(host.isEditable());
        click(again, "Cancel");
    }

    @Test
    @Order(12)
    void aRefusedAttemptStartsNoSecondRetryLoop() throws Exception {
        int port = freePort();
        // A second connector aimed at a port with nothing listening, so every attempt is refused.
        new WebSocketConnector().initialize(program, "127.0.0.1", String.valueOf(port));
        Thread.sleep(20000);
        // Splitting with limit -1 keeps empty trailing parts, so the number of pieces minus one is
        // how often the connecting line appears, and it must be exactly once.
        assertEquals(1, text().split(Pattern.quote("Connecting to 127.0.0.1 on port " + port), -1).length - 1, text());
    }

    @Test
    @Order(13)
    void logsToTheConsoleWithoutALogFile() throws Exception {
        File folder = Files.createTempDirectory("nolog").toFile();
        // A directory named like the log file keeps the logger from opening that file.
        new File(folder, "apAdapterLog.xml").mkdir();
        Files.writeString(new File(folder, "Log.java").toPath(),
                "class Log { public static void main(String[] a) { SymeRio.ApAdapterLogger.getInstance(\"2.0\").log(\"logged anyway\"); } }");
        // The child JVM runs Log.java straight from source, with the test class path and the
        // temporary folder as its working directory.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "Log.java").directory(folder).redirectErrorStream(true).start();
        String output = new String(child.getInputStream().readAllBytes());
        assertEquals(0, child.waitFor(), output);
        // The message must still appear in the child's console output, and the child must exit
        // with 0.
        assertTrue(output.contains("logged anyway"), output);
    }
}
