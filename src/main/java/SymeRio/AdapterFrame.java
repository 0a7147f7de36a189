/*
 * Main window and tray presence for the adapter: a scrolling text log, a status line with a
 * running counter, and buttons and tray menu entries that pass setup, pretest, email and
 * diagnostics actions to the parent object. The parent is given at construction and is the only
 * route to settings and actions. The connection dialog reads and writes the parent's
 * connectViaHost, accuServerHost and username fields directly. After construction, makeTrayIcon
 * decides whether the program lives in the tray behind a hidden window, or in a visible window
 * that ends the program when closed. Other code reports progress through startCounter,
 * incrementCounter, setStatus and addToText.
 */
package SymeRio;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class AdapterFrame extends JFrame {
    /**
     * Prefix shown before the count in the status line; replaced by each startCounter call.
     */
    String currentStatusText = "";
    /**
     * Number of incrementCounter calls since the last startCounter, which resets it to zero.
     */
    int counter = 0;
    /**
     * Created only by makeTrayIcon when the tray is supported; until then it is null, and
     * SystemTray.remove takes no action for a null icon.
     */
    TrayIcon trayIcon;
    boolean service=false;
    /**
     * Owner of the connection settings and of the setup, pretest, email, diagnostics and restart
     * actions. Every button and menu handler calls into it, and makeTrayIcon reads its diagnostics
     * list, so it must be non-null.
     */
    SymeRio_2 parent;

    /**
     * Creates new form AdapterFrame
     */
    
    public AdapterFrame( SymeRio_2 xparent, String title ) {
        parent = xparent;
        initComponents();
        // Replaces the title set in initComponents; makeTrayIcon later reuses this title as the
        // tray icon's tooltip.
        this.setTitle(title);
        // Pretest and Email stay hidden until setPretest or setEmailButton shows them.
        pretestBtn.setVisible(false);
        this.emailButton.setVisible(false);
    }
    
    /**
     * Loads one image entry from a jar named by a path relative to the working directory. An
     * exception from opening the jar, or from finding or reading the entry, is printed and leaves
     * the result null. ImageIO.read also returns null when no reader knows the format. Closing the
     * JarFile at the end of the try block also closes the entry stream.
     */
    public BufferedImage readImageFromJar(String jarName, String source) {
        BufferedImage image = null;
        try (JarFile jarFile = new JarFile( jarName )) {
            JarEntry entry  = jarFile.getJarEntry ( source );
            InputStream input = jarFile.getInputStream( entry );
            image = ImageIO.read( input );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
    
    /**
     * Sets how the program stays alive. With a tray, it sets the window icon, builds the tray
     * menu, adds the icon, then hides the window and makes closing it only hide it, so the program
     * runs until Exit is confirmed. Without tray support, or when any step throws, the window is
     * shown and closing it ends the program.
     */
    public void makeTrayIcon() {
        try {
            if (SystemTray.isSupported()) {
                SystemTray tray = SystemTray.getSystemTray();
                // Both images are read from SymeRio.jar in the working directory. A null tray
                // image makes the TrayIcon constructor throw IllegalArgumentException, which is
                // handled by the outer catch.
                BufferedImage image=readImageFromJar("SymeRio.jar", "AccuPOS.png");
                setIconImage( image);
                BufferedImage trayImage=readImageFromJar("SymeRio.jar", "AccuPOS_16x16.png");
                // Every callback is empty, so clicks on the icon act only through the popup menu
                // and the action listener added below.
                MouseListener mouseListener = new MouseListener() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }
                };
                // Exit goes through the confirmation in warnExit instead of ending the program
                // directly.
                ActionListener exitListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        warnExit();
                    }
                };
                ActionListener hideListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setVisible( false );
                    }
                };
                // Used by the Show item; it brings the hidden window back without changing the
                // close behaviour.
                ActionListener showListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setVisible( true );
                    }
                };
                // The Setup item calls the same parent method as the Setup button in the window.
                ActionListener setupListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        parent.doSetup();
                    }
                };
                ActionListener connectionSetupListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        doConnectionSetup();
                    }
                };
                

                PopupMenu popup = new PopupMenu();
                MenuItem showItem  = new MenuItem("Show");
                showItem.addActionListener( showListener );
                popup.add( showItem );
                MenuItem setupItem =  new MenuItem("Setup");
                setupItem.addActionListener( setupListener );
                popup.add(setupItem);
                MenuItem connectionSetupItem = new MenuItem("Connection Setup");
                connectionSetupItem.addActionListener(connectionSetupListener);
                popup.add(connectionSetupItem);
                // The diagnostics entry is added only when the parent holds at least one
                // diagnostics path at the moment the menu is built. The menu is built once, so
                // paths added later bring no entry.
                if ( parent.diagnosticsFilePathArray != null && parent.diagnosticsFilePathArray.size() > 0 ) {
                    MenuItem diagnosticsItem = new MenuItem("Create Diagnostics package");
                    diagnosticsItem.addActionListener( new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            parent.packageDiagnostics();
                        }
                    });
                    popup.add(diagnosticsItem);
                }
                MenuItem defaultItem = new MenuItem("Exit");
                defaultItem.addActionListener( exitListener );
                popup.add(defaultItem);
                // The tooltip is the frame title at this moment, so the title must already be set,
                // as the constructor does.
                trayIcon = new TrayIcon( trayImage, getTitle(), popup);
                // The icon's action event is platform-dependent, commonly a double-click, and it
                // reopens the window.
                ActionListener actionListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setVisible( true );
                    }
                };
                // Scales the image to the tray's own icon size, so the 16x16 source need not match
                // it.
                trayIcon.setImageAutoSize( true );
                trayIcon.addActionListener( actionListener );
                trayIcon.addMouseListener( mouseListener ); 
                try {
                    // A failed add goes on to the outer catch, which shows the window instead.
                    tray.add(trayIcon);
                }
                catch (AWTException e) {
                    System.err.println("TrayIcon could not be added.");
                    throw e;
                }
                // Closing the window now only hides it; the program keeps running in the tray, and
                // Exit in the menu is the way out.
                setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
                setVisible( false );
            }
            else {
                // Without a tray icon there is no other way back into the program, so the window
                // stays shown and closing it exits.
                setVisible( true );
                setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
            }
        } catch (Exception e) {
            // Any exception above, including a failed image load or a failed tray add, falls back
            // to the same visible, exit-on-close window as the no-tray branch.
            setVisible( true );
            setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
            e.printStackTrace();
        }
    }
    /**
     * Removes the icon from the tray but leaves the window as it is.
     */
    public void removeTrayIcon(){
        SystemTray.getSystemTray().remove(trayIcon);
    }
    
    /**
     * Removes the tray icon and disposes this frame; unlike warnExit, it does not call
     * System.exit.
     */
    public void abort() {
        SystemTray tray = SystemTray.getSystemTray();
        tray.remove(trayIcon);
        dispose();
    }
    
    /**
     * Sets the wait cursor on the text area and status field as well as the frame, because text
     * components carry their own text cursor and would not show the frame's. idle() restores the
     * default cursor on the same three components.
     */
    public void busy() {
        Cursor hourglass=new Cursor(Cursor.WAIT_CURSOR);
        setCursor(hourglass);
        textOut.setCursor(hourglass);
        status.setCursor(hourglass);
    }
    
    public void idle() {
        Cursor normal=new Cursor(Cursor.DEFAULT_CURSOR);
        setCursor(normal);
        textOut.setCursor(normal);
        status.setCursor(normal);
    }
    
    public void setPretest(boolean visible){
        pretestBtn.setVisible(visible);
        
    }
    
    public void setEmailButton(boolean visible){
        emailButton.setVisible(visible);
        
    }
    
    /**
     * Only the button label changes here; the pretest state is toggled by parent.togglePretest
     * when the button is pressed.
     */
    public void setPretestOn(){
        pretestBtn.setText("Turn Prestest On");
    }
    
    public void setPretestOff(){
        pretestBtn.setText("Turn Pretest Off");
    }
    
    /**
     * Starts a counted status line, and each later incrementCounter call shows the text with the
     * running count. Example: startCounter("Reading") followed by three increments shows "Reading
     * 3".
     */
    public void startCounter(String text) {
        counter = 0;
        currentStatusText = text;
    }
    
    /**
     * Adds one per call, whatever quantity is passed, then rewrites the status field with the
     * prefix and the new count.
     */
    public void incrementCounter(int quantity) {
        counter ++;
        setStatus(currentStatusText + " " + counter);
    }
    
    public void setStatus(String statusText){
        status.setText(statusText);
    }
    
    public void clearText(){
        textOut.setText("");
    }
    
    /**
     * Appends the text and a CRLF by rebuilding the whole content string, so each call costs time
     * in proportion to the text already shown. Old lines are never trimmed. Revalidating the area
     * and the scroll pane lets the scroll extent follow the new content.
     */
    public void addToText(String text){
        String old=textOut.getText();
        old=old + text + "\r\n";
        textOut.setText(old);
        textOut.revalidate();
        jScrollPane1.revalidate();
    }
    
    /**
     * Ends the JVM only on Yes, which showConfirmDialog returns as 0 (YES_OPTION). No returns 1
     * and closing the dialog returns -1, and both leave the program running.
     */
    public void warnExit(){
        String message = "Are you sure you want to close this program?\r\n" +
                         "This program must be running for AccuPOS and AccuCount to be able to\r\n" +
                         "communicate with your accounting software.\r\n" +
                         "\r\n" + 
                         "Are you sure you want to exit?";
        int response = JOptionPane.showConfirmDialog(this, message, "Program Exit Warning", JOptionPane.YES_NO_OPTION);
        if (response == 0) {
            System.exit(0);
        }
    }

    /**
     * Builds a modeless, always-on-top dialog to edit the parent's connection mode, host name and
     * user name. Host mode shows only the user name field and local mode only the host name field.
     * Save writes all three values back to the parent, whether their fields were visible or not.
     */
    public void doConnectionSetup() {
        JDialog dialog = new JDialog();
        dialog.setAlwaysOnTop(true);
        dialog.pack();
        dialog.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width) / 2 - getWidth() / 2
                , (Toolkit.getDefaultToolkit().getScreenSize().height) / 2 - getHeight() / 2);
        dialog.setSize(280,280);
        dialog.setTitle("Connection Setup");

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        Label usernameLabel = new Label("Username");
        Label accuServerHostNameLabel = new Label("AccuServer Hostname / IP");

        // create these and fill them in
        JTextField accuServerHostNameField = new JTextField(20);
        JTextField usernameField = new JTextField(20);
        // Prefilled from the parent's fields, which Save updates, so reopening the dialog shows
        // the values last saved.
        usernameField.setText(parent.username);
        accuServerHostNameField.setText(parent.accuServerHost);


        // content goes in center panel
        mainPanel.add(accuServerHostNameField);
        JPanel labelPanel = new JPanel(new FlowLayout());
        dialog.add(mainPanel);

        // radio buttons for connection type
        ButtonGroup group = new ButtonGroup();
        JRadioButton localConnectionRadioBtn = new JRadioButton("Local Connection");
        JRadioButton hostConnectionRadioBtn = new JRadioButton("Host Connection");
        group.add(hostConnectionRadioBtn);
        group.add(localConnectionRadioBtn);
        // The two buttons share one group, so only one can be on; the parent's connectViaHost
        // picks which one just below.
        group.clearSelection();

        // use the default state
        if(parent.connectViaHost){
            hostConnectionRadioBtn.setSelected(true);
            accuServerHostNameLabel.setVisible(false);
            accuServerHostNameField.setVisible(false);
            usernameLabel.setVisible(true);
            usernameField.setVisible(true);
            mainPanel.revalidate();
            mainPanel.repaint();
        }else{
            localConnectionRadioBtn.setSelected(true);
            accuServerHostNameLabel.setVisible(true);
            accuServerHostNameField.setVisible(true);
            usernameLabel.setVisible(false);
            usernameField.setVisible(false);
            mainPanel.revalidate();
            mainPanel.repaint();
        }
        mainPanel.add(hostConnectionRadioBtn);
        mainPanel.add(localConnectionRadioBtn);
        mainPanel.add(accuServerHostNameLabel);
        mainPanel.add(accuServerHostNameField);
        mainPanel.add(usernameLabel);
        mainPanel.add(usernameField);

        // change the UI when clicked
        boolean visable = localConnectionRadioBtn.isSelected();
        accuServerHostNameField.setEditable(visable);
        // Both radio buttons run the same body, driven by the local button's state, so either
        // event gives one consistent layout. Example: clicking Host Connection leaves local
        // unselected, so visable is false, the host name field and label hide, and the user name
        // pair shows.
        hostConnectionRadioBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean visable = localConnectionRadioBtn.isSelected();
                accuServerHostNameField.setVisible(visable);
                accuServerHostNameField.setEditable(visable);
                accuServerHostNameLabel.setVisible(visable);
                usernameLabel.setVisible(!visable);
                usernameField.setVisible(!visable);
                mainPanel.revalidate();
                mainPanel.repaint();
            }
        });
        localConnectionRadioBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean visable = localConnectionRadioBtn.isSelected();
                accuServerHostNameField.setVisible(visable);
                accuServerHostNameField.setEditable(visable);
                accuServerHostNameLabel.setVisible(visable);
                usernameLabel.setVisible(!visable);
                usernameField.setVisible(!visable);
                mainPanel.revalidate();
                mainPanel.repaint();
            }
        });


        // save and cancel go in lower panel
        JPanel buttonsPanel = new JPanel();
        // The values are put on the parent and saved before the dialog closes and the connection
        // restarts, so restartConnection runs with the new settings already on the parent.
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // save the values
                parent.connectViaHost = hostConnectionRadioBtn.isSelected();
                parent.accuServerHost = accuServerHostNameField.getText();
                parent.username = usernameField.getText();
                parent.saveConnectionConfig();
                dialog.dispose();
                parent.restartConnection();
            }
        });
        // Closes without touching the parent, so edits made in the dialog are dropped.
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonsPanel.add(save);
        buttonsPanel.add(cancel);

        // The border layout puts the empty label panel at the top, the fields in the centre and
        // Save and Cancel at the bottom.
        dialog.setLayout(new BorderLayout());
        dialog.add(labelPanel, BorderLayout.NORTH);
        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.add(buttonsPanel, BorderLayout.SOUTH);

        // The dialog is modeless, so setVisible returns at once and the Escape binding below is
        // registered while the dialog is already open.
        dialog.setVisible(true);
        // Escape disposes the dialog, as Save and Cancel do.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        }, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Lays the window out as a grid. The log area fills row 0 across five columns and takes
        // all spare space. Row 1 holds the status field in column 0, stretching sideways, and
        // Pretest, Setup and Email in columns 1 to 3, each anchored to the lower right of its
        // cell.
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textOut = new javax.swing.JTextArea();
        setupBtn = new javax.swing.JButton();
        status = new javax.swing.JTextField();
        pretestBtn = new javax.swing.JButton();
        emailButton = new javax.swing.JButton();

        // Only a starting value; makeTrayIcon switches to hide-on-close once the icon is in the
        // tray.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("AccuPOS Adapter");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // The preferred sizes give a starting content area of 625 by 250 with a 300 by 200 log
        // area, and pack() at the end sizes the frame from them.
        jPanel2.setPreferredSize(new java.awt.Dimension(625, 250));
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jPanel1.setPreferredSize(new java.awt.Dimension(300, 200));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setPreferredSize(new java.awt.Dimension(300, 200));

        jScrollPane1.setViewportView(textOut);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        // Filling both ways with full weights makes the log area grow and shrink with the window.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(jPanel1, gridBagConstraints);

        setupBtn.setText("Setup");
        setupBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        jPanel2.add(setupBtn, gridBagConstraints);

        status.setPreferredSize(new java.awt.Dimension(300, 25));
        status.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        // The 5-pixel top inset keeps the status field apart from the log area.
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel2.add(status, gridBagConstraints);

        pretestBtn.setText("Set Pretest On");
        pretestBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pretestBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        jPanel2.add(pretestBtn, gridBagConstraints);

        emailButton.setText("Email");
        emailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emailButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        jPanel2.add(emailButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The inner panel fills the content pane, so resizing the window passes straight through
        // to the log area.
        getContentPane().add(jPanel2, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs only when the Email button is visible, which needs an earlier setEmailButton(true).
     */
    private void emailButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_emailButtonActionPerformed
        parent.updateEmail();
    }//GEN-LAST:event_emailButtonActionPerformed

    private void pretestBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pretestBtnActionPerformed
        parent.togglePretest();
    }//GEN-LAST:event_pretestBtnActionPerformed

    /**
     * Pressing Enter in the status field does nothing; the field only displays what setStatus
     * writes.
     */
    private void statusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_statusActionPerformed
    }//GEN-LAST:event_statusActionPerformed

    /**
     * Same action as the tray menu's Setup item.
     */
    private void setupBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupBtnActionPerformed
        parent.doSetup();
    }//GEN-LAST:event_setupBtnActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton emailButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton pretestBtn;
    private javax.swing.JButton setupBtn;
    /**
     * Single-line status written by setStatus and incrementCounter.
     */
    private javax.swing.JTextField status;
    /**
     * Log area that addToText appends to and clearText empties.
     */
    private javax.swing.JTextArea textOut;
    // End of variables declaration//GEN-END:variables
}
