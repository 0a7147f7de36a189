/*
 * Runs the desktop adapter that answers a server's requests from the accounting program's exchange
 * files. start loads SymeRio.properties from the working directory into the fields, then builds
 * the logger, the window and the WebSocket connector, so these must exist before any other method
 * runs. handleRequest takes one server message and picks getItems, getCustomers or postSales by
 * its Request element. Those read items.psv or customers.csv from dataFolder, or sum the posted
 * invoices, and the XML answer or an Error goes back through connector.send. doSetup,
 * togglePretest and updateEmail change a setting and then rewrite the whole settings file through
 * saveConnectionConfig.
 */
package SymeRio;

import AccuServerBase.Utility;

import Connector.WebSocketConnector;

import IntegratorDataObjects.XmlInvoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Main class of the adapter. It reads the settings, starts the log, the window and the connection
 * to the server, and answers the server's requests from the accounting program's exchange files.
 */
public class SymeRio_2 {
    /**
     * Shown in the window title and handed to the logger; getVersion returns it.
     */
    static final String VERSION = "2.0";
    /**
     * AES key of the user id that host mode puts in the connection path.
     */
    public static final String ENCRYPTION_KEY = "SymeRioAdapter02";
    /**
     * A relative name, so the file is read and written in the working directory, and
     * packageDiagnostics zips it from there.
     */
    static final String SETTINGS_FILE = "SymeRio.properties";

    /**
     * Saved and loaded under the key username, and empty when the key is absent.
     */
    public String username = "";
    String accuServerHost = "localhost";
    String hostAddress = "localhost";
    String port = "8443";
    public boolean connectViaHost = false;
    /**
     * The folder holding items.psv, customers.csv and the sales journals; it is the working
     * directory until the settings or doSetup change it.
     */
    String dataFolder = System.getProperty("user.dir");
    /**
     * When true, postSales still sums the invoices and returns the totals, but writes no journal
     * file.
     */
    boolean pretest = false;
    String email = "";
    /**
     * Files zipped by packageDiagnostics. They must be listed before makeTrayIcon builds the menu.
     */
    ArrayList diagnosticsFilePathArray = new ArrayList();

    /**
     * These three stay null until start runs, so every method that uses them needs start to have
     * run first.
     */
    AdapterFrame frame;
    ApAdapterLogger log;
    WebSocketConnector connector;

    public static void main(String[] args) {
        new SymeRio_2().start();
    }

    public static String getVersion() {
        return VERSION;
    }

    void start() {
        Properties settings = new Properties();
        // A missing or unreadable file leaves every field at its initializer, because each
        // getProperty below falls back to the current value.
        try (InputStream input = new FileInputStream(SETTINGS_FILE)) {
            settings.load(input);
        } catch (IOException ex) {
            // a missing file gives the defaults.
        }
        accuServerHost = settings.getProperty("accuServerHost", accuServerHost);
        hostAddress = settings.getProperty("hostAddress", hostAddress);
        port = settings.getProperty("port", port);
        username = settings.getProperty("username", username);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a misspelled
        // value reads as false.
        connectViaHost = Boolean.parseBoolean(settings.getProperty("connectViaHost", "false"));
        dataFolder = settings.getProperty("dataFolder", dataFolder);
        pretest = Boolean.parseBoolean(settings.getProperty("pretest", "false"));
        email = settings.getProperty("email", email);

        log = ApAdapterLogger.getInstance(getVersion());
        diagnosticsFilePathArray.add("apAdapterLog.xml");
        diagnosticsFilePathArray.add(SETTINGS_FILE);

        frame = new AdapterFrame(this, "SymeRio Adapter " + getVersion());
        frame.setPretest(true);
        frame.setEmailButton(true);
        // labelPretest calls the frame, so it has to come after the frame is built; it labels the
        // button for the loaded pretest state.
        labelPretest();
        frame.makeTrayIcon();

        // The connector is created last, after the address and port have been loaded from the
        // settings.
        connector = new WebSocketConnector();
        connector.initialize(this, address(), port);
    }

    /**
     * The server's address in the chosen mode.
     */
    String address() {
        // For example, with connectViaHost=false and no accuServerHost key, this returns
        // "localhost" even when hostAddress is 127.0.0.1.
        return connectViaHost ? hostAddress : accuServerHost;
    }

    public void addToText(String text) {
        frame.addToText(text);
    }

    public void setStatus(String text) {
        frame.setStatus(text);
    }

    public void addToLog(String text) {
        log.log(text);
    }

    public void addToLog(Throwable e) {
        log.log(e);
    }

    /**
     * AES with this program's key, in hex so that it fits a URI path.
     */
    public String encryptForFileStorage(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            // The key bytes come from the constant in UTF-8, and "AES" alone leaves the mode and
            // padding to the provider's default.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // HexFormat.of() writes each cipher byte as two lowercase hex digits, so the result is
            // twice as long as the ciphertext.
            return HexFormat.of().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            // Wrapping the checked exception in an unchecked one keeps callers free of throws
            // clauses, but a cipher failure still ends the call.
            throw new IllegalStateException(ex);
        }
    }

    public void saveConnectionConfig() {
        Properties settings = new Properties();
        settings.setProperty("accuServerHost", accuServerHost);
        settings.setProperty("hostAddress", hostAddress);
        settings.setProperty("port", port);
        settings.setProperty("username", username);
        settings.setProperty("connectViaHost", String.valueOf(connectViaHost));
        settings.setProperty("dataFolder", dataFolder);
        settings.setProperty("pretest", String.valueOf(pretest));
        settings.setProperty("email", email);
        // Each call overwrites the whole file with all eight keys taken from the current fields,
        // so a value changed in memory is saved along with the others.
        try (OutputStream output = new FileOutputStream(SETTINGS_FILE)) {
            settings.store(output, "SymeRio adapter settings");
        } catch (IOException ex) {
            // On failure the fields keep their new values in memory, and only the file stays out
            // of date.
            addToText("Could not save the settings: " + ex.getMessage());
            addToLog(ex);
        }
    }

    /**
     * Closes an open link; the connector's onClose reconnects to the new address.
     */
    public void restartConnection() {
        // The address has to be set before the restart, so that the reconnect uses the address of
        // the mode now chosen.
        connector.setHostAddress(address());
        connector.restartHostWebSocketClient();
    }

    /**
     * Chooses the accounting program's exchange folder.
     */
    public void doSetup() {
        // The chooser opens at the current dataFolder.
        JFileChooser chooser = new JFileChooser(dataFolder);
        chooser.setDialogTitle("Exchange folder of the accounting program");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancel or closing the dialog leaves dataFolder and the settings file as they were.
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            dataFolder = chooser.getSelectedFile().getPath();
            saveConnectionConfig();
            addToText("Data folder: " + dataFolder);
        }
    }

    public void togglePretest() {
        pretest = !pretest;
        labelPretest();
        saveConnectionConfig();
        addToText(pretest ? "Pretest is on: PostSales writes no journal" : "Pretest is off");
    }

    /**
     * The button offers the other mode.
     */
    void labelPretest() {
        if (pretest) {
            frame.setPretestOff();
        } else {
            frame.setPretestOn();
        }
    }

    public void updateEmail() {
        // showInputDialog returns null on Cancel, and then nothing changes. An empty or blank
        // entry is kept as an empty email.
        String entered = JOptionPane.showInputDialog(frame, "Email address", email);
        if (entered != null) {
            email = entered.trim();
            saveConnectionConfig();
            addToText("Email: " + email);
        }
    }

    /**
     * Zips each existing diagnostics file into diagnostics.zip in the working directory.
     */
    public void packageDiagnostics() {
        // The zip is placed in the working directory and is overwritten on each call; the absolute
        // path is used only for the message.
        File zip = new File("diagnostics.zip").getAbsoluteFile();
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Object path : diagnosticsFilePathArray) {
                File file = new File((String) path);
                // Listed paths with no file behind them are skipped without a message.
                if (file.exists()) {
                    // Entries are named by the file name alone, so two paths ending in the same
                    // name make putNextEntry throw a ZipException, which the catch below reports.
                    output.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), output);
                    output.closeEntry();
                }
            }
            addToText("Diagnostics package: " + zip.getPath());
        } catch (IOException ex) {
            addToText("Could not create the diagnostics package: " + ex.getMessage());
            addToLog(ex);
        }
    }

    /**
     * Answers one request of the server through the connector; a failure is answered as an Error.
     */
    public void handleRequest(String message) {
        // busy and idle bracket the work. Every Exception from the three handlers is caught below,
        // so on those failures idle still runs and the server still gets a Response.
        frame.busy();
        String request = Utility.getElement("Request", message);
        String answer;
        try {
            if (request.equals("GetItems")) {
                answer = getItems();
            } else if (request.equals("GetCustomers")) {
                answer = getCustomers();
            } else if (request.equals("PostSales")) {
                answer = postSales(message);
            } else {
                // An unknown request goes through the same catch, so it is answered as an Error
                // naming the request.
                throw new IllegalArgumentException("Unknown request " + request);
            }
        } catch (Exception ex) {
            // Some exceptions carry no message, for example an ArithmeticException thrown without
            // text. toString then gives at least the class name.
            String reason = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            addToText(request + " failed: " + reason);
            addToLog(request + " failed: " + reason);
            addToLog(ex);
            // The reason is escaped because it can hold input text; for example a bad quantity
            // "x<1" ends up as x&lt;1 inside the Error.
            answer = "<Error>" + escape(reason) + "</Error>";
        }
        frame.idle();
        // The request name is escaped because it comes straight from the server message. Both the
        // normal answer and the Error follow it in the same message.
        connector.send("<Response>" + escape(request) + "</Response>" + answer);
    }

    /**
     * items.psv rows: id|description|salesAccount|price|vatCode|stock (Y or N)|sku|type|choices
     */
    String getItems() throws IOException {
        frame.startCounter("Reading items");
        // Each row is an ArrayList of String fields; the frame is passed to the parser along with
        // the file.
        ArrayList rows = new PSVFileParser().parse(new File(dataFolder, "items.psv"), frame);
        StringBuilder answer = new StringBuilder("<Items>");
        for (Object row : rows) {
            ArrayList fields = (ArrayList) row;
            // At least nine fields are needed, and a trailing empty field counts, so
            // "A1|...|Inventory|" with a final pipe passes. Extra fields are ignored.
            if (fields.size() < 9) {
                throw new IOException("Too few fields in items.psv for item " + fields.get(0));
            }
            // The price is trimmed before Double.parseDouble, and an unparsable price throws
            // NumberFormatException into handleRequest's Error. Stock is true only for Y or y.
            Item item = new Item((String) fields.get(0), (String) fields.get(1), (String) fields.get(2),
                    Double.parseDouble(((String) fields.get(3)).trim()), (String) fields.get(4),
                    "Y".equalsIgnoreCase(((String) fields.get(5)).trim()), (String) fields.get(6),
                    (String) fields.get(7), (String) fields.get(8));
            answer.append("<Item><Id>").append(escape(item.id))
                    .append("</Id><Description>").append(escape(item.description))
                    .append("</Description><SalesAccount>").append(escape(item.salesAccount))
                    .append("</SalesAccount><Price>").append(amount(item.price))
                    .append("</Price><VatCode>").append(escape(item.vatCode))
                    .append("</VatCode><Stock>").append(item.isStock)
                    .append("</Stock><Sku>").append(escape(item.sku))
                    .append("</Sku><Type>").append(escape(item.type))
                    .append("</Type><Choices>").append(escape(item.choices))
                    .append("</Choices></Item>");
        }
        addToText("GetItems: " + rows.size() + " items sent");
        return answer.append("</Items>").toString();
    }

    /**
     * customers.csv rows: id,name
     */
    String getCustomers() throws IOException {
        frame.startCounter("Reading customers");
        ArrayList rows = new CSVFileParser().parse(new File(dataFolder, "customers.csv"), frame);
        StringBuilder answer = new StringBuilder("<Customers>");
        for (Object row : rows) {
            ArrayList fields = (ArrayList) row;
            // A row with fewer than two fields fails the whole request. Fields after the name are
            // ignored.
            if (fields.size() < 2) {
                throw new IOException("Too few fields in customers.csv for customer " + fields.get(0));
            }
            answer.append("<Customer><Id>").append(escape((String) fields.get(0)))
                    .append("</Id><Name>").append(escape((String) fields.get(1)))
                    .append("</Name></Customer>");
        }
        addToText("GetCustomers: " + rows.size() + " customers sent");
        return answer.append("</Customers>").toString();
    }

    /**
     * Summarizes the cash invoices and, unless pretest is on, writes them to the journal.
     */
    String postSales(String message) throws IOException {
        SalesSummary summary = new SalesSummary();
        int invoices = 0;
        // Each pass hands the first Invoice element to XmlInvoice, then cuts rest just after the
        // first closing tag. Three invoices in a row therefore take three passes.
        String rest = message;
        while (rest.contains("<Invoice>") && rest.contains("</Invoice>")) {
            summary.add(new XmlInvoice(Utility.getElement("Invoice", rest)));
            // Every parsed invoice is counted, including non-cash ones that the summary leaves
            // out. So Invoices can be 3 while the totals cover only two cash sales.
            invoices++;
            rest = rest.substring(rest.indexOf("</Invoice>") + "</Invoice>".length());
        }
        // A message with no complete Invoice element is answered as an Error rather than with zero
        // totals.
        if (invoices == 0) {
            throw new IllegalArgumentException("PostSales without an invoice");
        }
        // Zero lines are removed before zero-quantity lines are split and zero taxes are dropped.
        // The totals below and the journal are both taken after this cleanup.
        summary.removeZeroItems();
        summary.fixZeroQuantityItems();
        summary.removeZeroTaxes();

        String answer = "<Invoices>" + invoices + "</Invoices><ItemsTotal>" + amount(summary.getItemsTotal())
                + "</ItemsTotal><TaxTotal>" + amount(summary.getTaxTotal())
                + "</TaxTotal><TenderTotal>" + amount(summary.getTenderTotal()) + "</TenderTotal>";
        // In pretest the totals are still returned, marked with Pretest, and the data folder is
        // left untouched.
        if (pretest) {
            addToText("PostSales: " + invoices + " invoices summarized, pretest: no journal written");
            return answer + "<Pretest>true</Pretest>";
        }
        // The name is resolved to the second, so two posts within the same second share one file
        // name.
        String name = "sales-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".psv";
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // FileOutputStream opens with append set to true, so a second post in the same second adds
        // its lines to that file. Closing the writer at the end of the try flushes it.
        try (PrintWriter journal = new PrintWriter(new FileOutputStream(new File(dataFolder, name), true), false,
                StandardCharsets.UTF_8)) {
            for (Object entry : summary.items) {
                ItemNode item = (ItemNode) entry;
                // Each line is pipe-separated: record type, day, then the node's fields. Quantity
                // 4.0 is written as 4 and a total of 6 as 6.00.
                journal.println(String.join("|", "ITEM", day.format(item.date.getTime()), item.code, item.description,
                        quantity(item.quantity), amount(item.total), item.salesAccount, item.vatCode,
                        amount(item.vat1), amount(item.vat2)));
            }
            // TAX lines always follow all ITEM lines, and TENDER lines come last.
            for (Object entry : summary.taxes) {
                TaxNode tax = (TaxNode) entry;
                journal.println(String.join("|", "TAX", day.format(tax.date.getTime()), tax.code,
                        amount(tax.total), tax.glAccount));
            }
            for (Object entry : summary.tender) {
                TenderNode tender = (TenderNode) entry;
                journal.println(String.join("|", "TENDER", day.format(tender.date.getTime()), tender.code,
                        tender.description, amount(tender.total), tender.glAccount));
            }
        }
        addToText("PostSales: " + invoices + " invoices summarized into " + name);
        return answer + "<File>" + escape(name) + "</File>";
    }

    static String amount(double value) {
        // Locale.ROOT keeps the decimal point a dot in every default locale; for example 0.48
        // gives "0.48" and 6 gives "6.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String quantity(double value) {
        // stripTrailingZeros turns 4.0 into 4 and 2.50 into 2.5. toPlainString keeps 100.0 as
        // "100" instead of "1E+2".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    static String escape(String text) {
        // The ampersand has to be replaced first; otherwise the &lt; made for "<" would turn into
        // &amp;lt;. Quotes are left as they are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
