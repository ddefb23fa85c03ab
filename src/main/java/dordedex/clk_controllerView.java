/*
 * Drives a Swing window for programming a clock device over a JTAG virtual interface. A timer
 * event starts a background thread that detects the target by device ID, stores the service it
 * finds in vj_inf, then builds a clkSet and initialises the Si57x_controller with the addresses
 * chosen by set_address. The Si570 tab's two buttons call into si570, while set_clicked,
 * clear_clicked and read_clicked dereference clk_set, which stays null until that thread has run.
 * Progress and errors are gathered in one shared text area.
 */
package dordedex;

import com.altera.jtagselect.JtagSelect;
import com.altera.systemconsole.core.ISystemFilesystem;
import com.altera.systemconsole.core.ISystemNode;
import com.altera.systemconsole.core.services.ISLDService;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame.
 */
public class clk_controllerView extends FrameView {
    /**
     * Service handle stored by jtagSelectThread when the search returns one; it stays null until
     * then, which initializeGUI checks.
     */
    public ISLDService vj_inf;
    static String target_device   = "EPM2210";
    /**
     * Device ID passed both to auto-detection and to the virtual-interface search in
     * jtagSelectThread.
     */
    static String target_deviceID = "0x020A40DD";
    /**
     * Passed to clk_set.getParameter between choosing and writing the VCO setting in set_clicked.
     */
    static double f_pfd = 25.000;

    BootConnect boot = new BootConnect();
    /**
     * Fires BootConnect after 10 ms once started; BootConnect stops it, so each start launches the
     * connection thread once.
     */
    Timer timer0 = new Timer(10, boot);
    /**
     * rta calls run() on this instance directly for command-line use, while the timer path creates
     * its own thread instead.
     */
    public jtagSelectThread jThread = new jtagSelectThread();

    /**
     * Created by jtagSelectThread after connecting; set_address only updates it when it is
     * non-null.
     */
    clkSet clk_set;
    /**
     * Created with the view, but given the interface, addresses and labels only by
     * Si57x_controller_init in jtagSelectThread.
     */
    Si57x_controller si570 = new Si57x_controller();

    /**
     * Kept in step with the selected tab by set_address and copied into clk_set whenever that
     * object exists.
     */
    public int dev_address;    // device address
    public int sopc_address;

    /**
     * Handed to the clkSet constructor; this class only holds it.
     */
    estimate_freq e_freq = new estimate_freq();

    
    /**
     * Builds the components, selects the first tab and derives the addresses from it, sets the
     * window icon if the image exists, and writes the first status line; the connection itself is
     * made later by jtagSelectThread.
     */
    public clk_controllerView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // Both fields get a defined value here even if set_address matches no case for the tab
        // index.
        dev_address = 0;
        sopc_address = 0;

        jTabbedPane1.setSelectedIndex(0);
        // Called directly because selecting the tab that is already selected fires no change
        // event, so the listener would not run here.
        set_address( jTabbedPane1.getSelectedIndex() );

        // window icon
        URL filename = this.getClass().getResource( "resources/favicon.PNG" );
        // getResource returns null when the image is not found relative to this class, and the
        // default icon then stays.
        if( filename != null ) {
            getFrame().setIconImage( new ImageIcon( filename, "Icon" ).getImage() );
        }

        // setText replaces any earlier content; later messages are appended after this line,
        // except the connection path, which replaces the whole text.
        jTextArea1.setText("Connecting to the target board...\n\r");
    }

    // Si570 element
    public JButton Si570_clear;
    /**
     * Text the Si570 Set button parses with Double.parseDouble; rta also writes its frequency
     * argument here.
     */
    public JTextField Si570_clk0_in;
    /**
     * This label and the three below are passed into Si57x_controller_init together with the
     * interface.
     */
    private JLabel Si570_fXTAL;
    private JLabel Si570_hs_div;
    private JLabel Si570_n1;
    private JLabel Si570_rfreq;
    public JButton Si570_set;

    /*************************** GUI components *****************************/
    private JLabel jLabel13;
    private JLabel jLabel16;
    private JLabel jLabel24;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel5;
    private JLabel jLabel58;
    private JPanel jPanel10;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    /**
     * Its selected index picks the addresses in set_address and the branch taken in set_clicked
     * and read_clicked.
     */
    public JTabbedPane jTabbedPane1;
    /**
     * Shared status log; handlers append by reading the whole text and setting it back.
     */
    public JTextArea jTextArea1;
    private JPanel mainPanel;
    public JPanel jPanelx;
    /*************************** GUI components *****************************/

    public ISystemNode[] nodelist;
    public int blaster_count;
    public int bl_sel;
    public ISystemFilesystem fs;

    /**
     * Builds the component tree with absolute pixel positions: a log area near the bottom, a logo
     * label at the top, and one tab holding the Si570 input, two buttons and a bordered panel of
     * result labels. Texts and icons come from the resource map, keyed by component name plus a
     * suffix such as .text or .icon.
     */
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jLabel24 = new javax.swing.JLabel();
        jLabel30 = new javax.swing.JLabel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        Si570_clk0_in = new javax.swing.JTextField();
        jLabel31 = new javax.swing.JLabel();
        Si570_fXTAL = new javax.swing.JLabel();
        Si570_clear = new javax.swing.JButton();
        Si570_set = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        Si570_hs_div = new javax.swing.JLabel();
        Si570_n1 = new javax.swing.JLabel();
        Si570_rfreq = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jLabel38 = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JSeparator();
        jSeparator5 = new javax.swing.JSeparator();
        jLabel39 = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jLabel58 = new javax.swing.JLabel();

        mainPanel.setMinimumSize(new java.awt.Dimension(350, 506));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(522, 490));
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setName("jTextArea1"); // NOI18N
        // The text area scrolls inside jScrollPane1, and the scroll pane is what gets placed on
        // mainPanel.
        jScrollPane1.setViewportView(jTextArea1);

        mainPanel.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 300, 420, 60));

        // Every text and icon below is looked up in this map, which is resolved through the
        // clk_controllerApp instance for this view class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dordedex.clk_controllerApp.class).getContext().getResourceMap(clk_controllerView.class);
        jLabel24.setIcon(resourceMap.getIcon("jLabel24.icon")); // NOI18N
        jLabel24.setText(resourceMap.getString("jLabel24.text")); // NOI18N
        jLabel24.setName("jLabel24"); // NOI18N
        mainPanel.add(jLabel24, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 170, -1));

        jLabel30.setText(resourceMap.getString("jLabel30.text")); // NOI18N
        jLabel30.setName("jLabel30"); // NOI18N
        mainPanel.add(jLabel30, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 280, -1, -1));

        jTabbedPane1.setName("jTabbedPane1"); // NOI18N
        // Every tab switch recomputes the device addresses through set_address.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        Si570_clk0_in.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        Si570_clk0_in.setText(resourceMap.getString("Si570_clk0_in.text")); // NOI18N
        Si570_clk0_in.setName("Si570_clk0_in"); // NOI18N
        jPanel2.add(Si570_clk0_in, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 80, 70, -1));

        jLabel31.setText(resourceMap.getString("jLabel31.text")); // NOI18N
        jLabel31.setName("jLabel31"); // NOI18N
        jPanel2.add(jLabel31, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 130, -1, -1));

        Si570_fXTAL.setText(resourceMap.getString("Si570_fXTAL.text")); // NOI18N
        Si570_fXTAL.setName("Si570_fXTAL"); // NOI18N
        jPanel2.add(Si570_fXTAL, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 130, -1, -1));

        Si570_clear.setText(resourceMap.getString("Si570_clear.text")); // NOI18N
        Si570_clear.setName("Si570_clear"); // NOI18N
        // Clear asks si570 to clear its setting; Set parses the text field and sends the value to
        // si570.
        Si570_clear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Si570_clearActionPerformed(evt);
            }
        });
        jPanel2.add(Si570_clear, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 170, -1, -1));

        Si570_set.setText(resourceMap.getString("Si570_set.text")); // NOI18N
        Si570_set.setName("Si570_set"); // NOI18N
        Si570_set.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Si570_setActionPerformed(evt);
            }
        });
        jPanel2.add(Si570_set, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 170, -1, -1));

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        jPanel2.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 60, -1, -1));

        jLabel16.setText(resourceMap.getString("jLabel16.text")); // NOI18N
        jLabel16.setName("jLabel16"); // NOI18N
        jPanel2.add(jLabel16, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 110, -1, -1));

        // Bordered sub-panel holding the three Si570 result labels beside their captions, divided
        // by separators.
        jPanel10.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel10.border.title"))); // NOI18N
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        Si570_hs_div.setText(resourceMap.getString("Si570_hs_div.text")); // NOI18N
        Si570_hs_div.setName("Si570_hs_div"); // NOI18N
        jPanel10.add(Si570_hs_div, new org.netbeans.lib.awtextra.AbsoluteConstraints(85, 15, -1, -1));

        Si570_n1.setText(resourceMap.getString("Si570_n1.text")); // NOI18N
        Si570_n1.setName("Si570_n1"); // NOI18N
        jPanel10.add(Si570_n1, new org.netbeans.lib.awtextra.AbsoluteConstraints(85, 40, -1, -1));

        Si570_rfreq.setText(resourceMap.getString("Si570_rfreq.text")); // NOI18N
        Si570_rfreq.setName("Si570_rfreq"); // NOI18N
        jPanel10.add(Si570_rfreq, new org.netbeans.lib.awtextra.AbsoluteConstraints(85, 65, -1, -1));

        jLabel13.setText(resourceMap.getString("jLabel13.text")); // NOI18N
        jLabel13.setName("jLabel13"); // NOI18N
        jPanel10.add(jLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 15, -1, -1));

        jLabel38.setText(resourceMap.getString("jLabel38.text")); // NOI18N
        jLabel38.setName("jLabel38"); // NOI18N
        jPanel10.add(jLabel38, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, -1));

        jSeparator3.setName("jSeparator3"); // NOI18N
        jPanel10.add(jSeparator3, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 35, 142, 10));

        jSeparator5.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator5.setName("jSeparator5"); // NOI18N
        jPanel10.add(jSeparator5, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 15, 10, 70));

        jLabel39.setText(resourceMap.getString("jLabel39.text")); // NOI18N
        jLabel39.setName("jLabel39"); // NOI18N
        jPanel10.add(jLabel39, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 65, -1, -1));

        jSeparator4.setName("jSeparator4"); // NOI18N
        jPanel10.add(jSeparator4, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 142, 10));

        jPanel2.add(jPanel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 160, 90));

        jLabel58.setText(resourceMap.getString("jLabel58.text")); // NOI18N
        jLabel58.setName("jLabel58"); // NOI18N
        jPanel2.add(jLabel58, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 80, -1, -1));

        // Only one tab is added, so index 0 is the only selectable index and every switch in this
        // class takes its case 0 branch.
        jTabbedPane1.addTab(resourceMap.getString("jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        mainPanel.add(jTabbedPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 50, 420, 230));

        jTabbedPane1.getAccessibleContext().setAccessibleName(resourceMap.getString("jTabbedPane1.AccessibleContext.accessibleName")); // NOI18N

        // Hands the finished panel to FrameView as the frame's content, after everything has been
        // added to it.
        setComponent(mainPanel);
    }

    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {
        set_address( jTabbedPane1.getSelectedIndex() );
    }

    /**
     * Only NumberFormatException is caught here; anything thrown by set_new_freq_Si57x propagates
     * to the Swing event handler.
     */
    private void Si570_setActionPerformed(ActionEvent evt) {
        try {
            // an empty or non-numeric field is shown in the text area, and nothing is set
            double targetFreq = Double.parseDouble(Si570_clk0_in.getText());
            si570.set_new_freq_Si57x(targetFreq);
        } catch (NumberFormatException ex) {
            jTextArea1.setText( jTextArea1.getText() + ex + "\n\r" );
        }
    }

    /**
     * Delegates entirely to si570; the input field keeps its current text.
     */
    private void Si570_clearActionPerformed(ActionEvent evt) {
        si570.clear_57x();
    }
        
    /**
     * Maps a tab index to the addresses; only index 0 is handled, so any other index leaves both
     * fields unchanged. For 0, dev_address becomes 0 and sopc_address 0x01 shifted left by 4,
     * which is 0x10 (16). The values are pushed into clk_set only if it already exists; otherwise
     * jtagSelectThread reads the fields when it creates clk_set.
     */
    public void set_address(int sel) {
        switch (sel) {
            case 0:
                dev_address = 0x0;
                sopc_address = 0x01 <<4; // si570 only

                if( clk_set != null ) {
                    clk_set.dev_address = dev_address;
                    clk_set.sopc_address = sopc_address;
                }
                break;
        }
    }

    /**
     * Returns in both branches; with a null interface it only appends a restart hint to the log
     * and lets the caller continue.
     */
    public void initializeGUI() {
        if( vj_inf == null ) {
            String st=jTextArea1.getText();
            jTextArea1.setText( st + "Please check system\r\n and restart program" );
            return;
        }

    }

    // calculate the new frequency and write to the device
    @Action
    public void set_clicked() {
        // Shows a wait cursor for the whole set sequence; each early return below restores the
        // default cursor itself because it skips the final reset.
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            double input_freq0;
            double input_freq1;
            double input_freq2;
            double input_freq3;
            double input_freq = 0;
            String str0="";
            String str1="";
            String str2="";
            String str3="";
            // Only tab 0 exists, and the default label shares its branch, so every index runs this
            // sequence.
            switch (jTabbedPane1.getSelectedIndex()) {
                case 0:
                default:
                    input_freq0 = Double.parseDouble(str0);
                    input_freq1 = Double.parseDouble(str1);
                    input_freq2 = Double.parseDouble(str2);
                    input_freq3 = Double.parseDouble(str3);

                    // Only 1 frequency can be set more than 350MHz
                    // Check input frequecy
                    {
                        // find the input highest frequency
                        input_freq = input_freq0;
                        // Keeps the highest of the four outputs; for example 100, 400, 200 and 400
                        // give 400. That maximum later decides the VCO frequency.
                        if( input_freq < input_freq1 ) {
                            input_freq = input_freq1;
                        }
                        if( input_freq < input_freq2 ) {
                            input_freq = input_freq2;
                        }
                        if( input_freq < input_freq3 ) {
                            input_freq = input_freq3;
                        }

                        // collect the distinct frequencies above 350MHz
                        double[] more_than_350MHz = new double[4];
                        // l counts the distinct entries stored in more_than_350MHz; i is a search
                        // index reused for outputs 2 and 3.
                        int l = 0;
                        int i = 0;
                        if( input_freq0 > 350.0 ) {
                            more_than_350MHz[l++] = input_freq0;
                        }
                        if( input_freq1 > 350.0 ) {
                            // With at most one entry stored so far, comparing against index 0 is
                            // enough to detect a duplicate.
                            if( l == 0 || more_than_350MHz[0] != input_freq1 ) {
                                more_than_350MHz[l++] = input_freq1;
                            }
                        }
                        i = 0;
                        if( input_freq2 > 350.0 ) {
                            // Linear search where i ends equal to l only when no stored entry
                            // matches, and only then is the value appended. Exact double equality
                            // is used, so 400.0 and 400.00001 count as two frequencies.
                            for(i = 0; i < l; i++) {
                                if(more_than_350MHz[i] == input_freq2) {
                                    break;
                                }
                            }
                            if( i == l ) {
                                more_than_350MHz[l++] = input_freq2;
                            }
                        }
                        if( input_freq3 > 350.0 ) {
                            i = 0;
                            for(i = 0; i < l; i++) {
                                if(more_than_350MHz[i] == input_freq3) {
                                    break;
                                }
                            }
                            if( i == l ) {
                                more_than_350MHz[l++] = input_freq3;
                            }
                        }

                        // Display error message if there is more than 1 frequency above 350MHz
                        if( l > 1 ) {
                            // Example: outputs 400, 400, 100 and 100 leave l at 1 and pass; 400
                            // and 380 make l equal to 2 and stop here before anything is written.
                            JFrame frame = new JFrame();
                            JOptionPane.showMessageDialog( frame,
              "Only 1 frequency can be set above 350MHz\nPlease set same frequency for all\n or set lower than 350Mhz" );
                            getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                            return; // exit
                        }
                    }

                    {// Check the frequency range
                        // check_frq_range returns bit flags that are ORed across all four outputs,
                        // and bits 0, 1 and 2 select the three messages below. For example, one
                        // output returning 0x01 and another 0x04 gives 0x05, and both messages
                        // appear in one dialog.
                        int error = 0;
                        error |= clk_set.check_frq_range(input_freq0);
                        error |= clk_set.check_frq_range(input_freq1);
                        error |= clk_set.check_frq_range(input_freq2);
                        error |= clk_set.check_frq_range(input_freq3);
                        String error_message = "";
                        if( (error & 0x01) != 0 ) {
                            // Plain assignment is enough because this is the first message that
                            // can be added.
                            error_message = "Frequency 350 - 367MHz is not allowed\n\r";
                        }
                        if( (error & 0x02) != 0 ) {
                            error_message += "Frequency 473.33 - 550MHz is not allowed\n\r";
                        }
                        if( (error & 0x04) != 0 ) {
                            error_message += "Frequency has to be less than 710MHz\n\r";
                        }
                        // Any flag aborts before the device is touched, so the current settings
                        // stay in place.
                        if( error != 0 ) {
                            JFrame frame = new JFrame();
                            JOptionPane.showMessageDialog( frame, error_message );
                            getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                            return;
                        }
                    }

                    // Write order: the VCO is chosen and written once from the highest output,
                    // then each output gets getParameter followed by write_new_setting at its own
                    // base register, 0x35, 0x40, 0x4B and 0x56, each eleven apart, and finally
                    // apply_new_clk runs and the values are read back.
                    clk_set.pause_LOL();
                    clk_set.ref_clk_select();
                    clk_set.find_f_vco( input_freq ); // VCO frequency for the highest output
                    clk_set.getParameter(f_pfd);
                    clk_set.get_f_vco_setting();
                    clk_set.write_f_vco_setting();    // write VCO frequency
                    clk_set.getParameter(input_freq0);
                    clk_set.write_new_setting(input_freq0, 0x35); // 53  Write frequency0 setting to the device
                    // Outputs at or above 366.6666 set a bit in clk_set.reg51, with output 0 on
                    // bit 4 up to output 3 on bit 7; for example 400 on output 2 ORs in 0x40.
                    if( input_freq0 >= 366.6666 ) {
                        clk_set.reg51 |= (0x01 << 4);
                    }
                    clk_set.getParameter(input_freq1);
                    clk_set.write_new_setting(input_freq1, 0x40); // 64
                    if( input_freq1 >= 366.6666 ) {
                        clk_set.reg51 |= (0x01 << 5);
                    }
                    clk_set.getParameter(input_freq2);
                    clk_set.write_new_setting(input_freq2, 0x4B); // 75
                    if( input_freq2 >= 366.6666 ) {
                        clk_set.reg51 |= (0x01 << 6);
                    }
                    clk_set.getParameter(input_freq3);
                    clk_set.write_new_setting(input_freq3, 0x56); // 86
                    if( input_freq3 >= 366.6666 ) {
                        clk_set.reg51 |= (0x01 << 7);
                    }
                    clk_set.apply_new_clk();
                    // Reads the device back so the display follows what was written; read_clicked
                    // resets the cursor to default itself.
                    read_clicked();
                    break;
            }
        } catch (Exception ex) {
            // Any failure in the sequence lands here: the message is appended to the log without a
            // line break and the stack trace goes to the logger.
            String s=jTextArea1.getText();
            s += ex.getMessage();
            jTextArea1.setText(s);

            Logger.getLogger(clk_controllerView.class.getName()).log(Level.SEVERE, null, ex);
            getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    // clear the setting and read it back
    @Action
    public void clear_clicked() {
        // Resets clk_set, reads it back and refreshes the text boxes; read_clicked restores the
        // default cursor before set_default_read_in_textBox runs.
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try{
            clk_set.clear_setting();
            read_clicked(); // read current settings and display

            set_default_read_in_textBox();
        } catch (Exception ex) {
            // Only the exception text reaches the log area here; nothing is sent to the logger.
            jTextArea1.setText( jTextArea1.getText() + ex + "\n\r" );
            getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    @Action
    public void read_clicked() {
        // Reads the values for the selected tab into clk_set and refreshes the display; failures
        // are only logged, not shown in the text area, and the cursor is reset either way.
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            clk_set.read_values( jTabbedPane1.getSelectedIndex() );
            update_freq_display();

        } catch (Exception ex) {
            Logger.getLogger(clk_controllerView.class.getName()).log(Level.SEVERE, null, ex);
        }
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    }


    public void set_default_read_in_textBox() {
        switch (jTabbedPane1.getSelectedIndex()) {
            case 0:
            default:
                break;
        }

    }

    public void update_freq_display() {
    }

    // get a connection with dev.
    class BootConnect implements ActionListener{
        /**
         * Launches a new jtagSelectThread so detection runs off the event thread, then stops
         * timer0 so the timer does not launch another.
         */
        public void actionPerformed(ActionEvent ev){
        getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        jtagSelectThread tr= new jtagSelectThread();
        tr.start();
        timer0.stop();
        }
    }

    /**
     * Detects the target and connects; the code after the try block runs only when neither
     * autoDetect nor serachVJ2 threw.
     */
    public class jtagSelectThread extends Thread{
        public void run() {
          String str="";
          ISLDService m= null;
          JtagSelect js= new JtagSelect();
          try {
            // Places the selection dialog 20 pixels to the right of and below the main window's
            // corner.
            Point p = getFrame().getLocation();
            js.setPosition(p.x+20,p.y+20);
            js.autoDetect( target_deviceID );
            // Searches the detected device with the given ID and the argument "1"; a null result
            // leaves vj_inf unchanged.
            m=js.serachVJ2( target_deviceID, "1" );
          }
          catch (Exception ex) {
            // On failure the error is appended, the cursor reset and the thread ends, so clk_set
            // stays null.
            str = jTextArea1.getText();
            str += ex + "\n\r";
            jTextArea1.setText( str );
            getFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            return;
          }
          if (m != null){
             vj_inf=m;

            // Shows the parent node's path with the first /connections removed; for example
            // /connections/cable0/node1 becomes /cable0/node1, and setText replaces the whole log.
            String temp = m.getNode().getParent().getPath();
            temp = temp.replaceFirst("/connections", "");
            jTextArea1.setText( temp );
          }
          initializeGUI();

          // create an instance of the class
          clk_set = new clkSet(vj_inf, dev_address, sopc_address, e_freq);
          // The Si570 controller is given device address 0 rather than dev_address, plus the
          // current sopc_address and the four result labels. Both objects take the addresses as
          // they stand when the thread runs, and later tab changes reach clk_set only through
          // set_address.
          si570.Si57x_controller_init(vj_inf, 0, sopc_address, Si570_hs_div, Si570_n1, Si570_rfreq, Si570_fXTAL, 125.0);

          getFrame().setCursor( java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }
}
