/*
 * Runs the view's jobs against the board JtagSelect returns: startup and connection, the messages
 * when the device or its virtual JTAG node is missing, the Si570 set and clear, a failed set's
 * dialog, disabling the Si5338 outputs, and command mode in a second JVM. The properties
 * standin.chain.id and standin.vj steer what JtagSelect finds, and each is cleared after use so
 * later views see the default chain.
 */
package dordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.Test;

/**
 * The program's jobs on the stand-in board, run under Xvfb.
 */
public class clk_controllerViewTest {

    /**
     * The text jTextArea1 holds once a connection has succeeded.
     */
    static final String PATH = "/stand-in cable/EPM2210@1";

    static clk_controllerView connectedView() {
        clk_controllerView view = new clk_controllerView(Application.getInstance(clk_controllerApp.class));
        // run() executes the connection on the calling thread, so it has finished when the view is
        // returned.
        view.jThread.run();
        return view;
    }

    static String label(Container c, String name) {
        // Depth-first: the first component with the name wins, and it must be a JLabel; null when
        // none has it.
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) {
                return ((JLabel) k).getText();
            }
            if (k instanceof Container) {
                String text = label((Container) k, name);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Runs click on another thread and closes the message it shows; null if it shows none. */
    static String dialogOf(Runnable click) throws Exception {
        Thread t = new Thread(click);
        t.start();
        // Polls every 100 ms while the click runs; disposing the dialog closes it, which lets the
        // blocked click thread end before it is joined.
        while (t.isAlive()) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Each showing JDialog is taken to hold a JOptionPane as its first component.
                    Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                    w.dispose();
                    t.join();
                    return message.toString();
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void startupConnectsAndAMissingBoardShowsTheException() throws Exception {
        Application.launch(clk_controllerApp.class, new String[0]);
        // The empty task runs after the events queued before it, so startup has run when this
        // returns.
        SwingUtilities.invokeAndWait(() -> { });   // the launch has run startup
        clk_controllerApp app = Application.getInstance(clk_controllerApp.class);
        clk_controllerView view = (clk_controllerView) app.getMainView();
        // timer0 starts the connection, so this waits up to 100 x 100 ms for the path.
        for (int i = 0; i < 100 && !view.jTextArea1.getText().equals(PATH); i++) {
            Thread.sleep(100);
        }
        assertEquals(PATH, view.jTextArea1.getText());

        System.setProperty("standin.chain.id", "0x12345678");
        try {
            // autoDetect now finds 0x12345678 on the chain, so the view shows its exception
            // instead of the path.
            view = connectedView();
        } finally {
            System.clearProperty("standin.chain.id");
        }
        String text = view.jTextArea1.getText();
        assertTrue(text, text.contains("0x020A40DD not found on the JTAG chain"));
        assertTrue(text, !text.contains(PATH));

        // the MAX II is on the chain but holds no virtual JTAG node
        System.setProperty("standin.vj", "false");
        try {
            view = connectedView();
        } finally {
            System.clearProperty("standin.vj");
        }
        assertTrue(view.jTextArea1.getText(), view.jTextArea1.getText().contains("restart program"));
    }

    @Test
    public void si570SetThenClear() throws Exception {
        clk_controllerView view = connectedView();
        Container panel = view.getComponent();
        // Runs on the event thread, so the click's labels are set before invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> {
            view.Si570_clk0_in.setText("100");
            view.Si570_set.doClick();
        });
        // 100 MHz x HS_DIV 9 x N1 6 gives a 5400 MHz DCO.
        assertEquals("9", label(panel, "Si570_hs_div"));
        assertEquals("6", label(panel, "Si570_n1"));
        assertEquals("02f40135a8", label(panel, "Si570_rfreq"));
        assertEquals("114.2850 MHz", label(panel, "Si570_fXTAL"));

        SwingUtilities.invokeAndWait(() -> view.Si570_clear.doClick());
        // These are the board's power-up values in registers 7 to 12: HS_DIV 4, N1 10.
        assertEquals("4", label(panel, "Si570_hs_div"));
        assertEquals("10", label(panel, "Si570_n1"));
        assertEquals("02bc011eb8", label(panel, "Si570_rfreq"));
    }

    @Test
    public void aFailedSi570SetIsShownAndWritesNoDividers() throws Exception {
        clk_controllerView view = connectedView();
        // no HS_DIV and N1 put the DCO in range for 1200 MHz
        view.Si570_clk0_in.setText("1200");
        String message = dialogOf(view.Si570_set::doClick);
        assertTrue(message, message.startsWith("Failed to set new frequency"));
        assertEquals("02bc011eb8", label(view.getComponent(), "Si570_rfreq"));

        // the board is lost at the 7th register write, the first of the dividers
        view.si570.vj_inf = new JTAGInterfaceTest.FailingBoard(0, 6);
        view.Si570_clk0_in.setText("100");
        message = dialogOf(view.Si570_set::doClick);
        assertTrue(message, message != null && message.contains("cable lost"));
    }

    @Test
    public void clearClickedDisablesTheSi5338Outputs() throws Exception {
        clk_controllerView view = connectedView();
        view.clear_clicked();
        // Bit 4 of register 230 is OEB_ALL, which clear_setting sets.
        assertEquals(0x10, view.clk_set.vj_read(230) & 0x10);
    }

    @Test
    public void commandModeSetsTheSi570AndQuits() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Same classpath; stderr is merged so a failure's trace lands in out.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "dordedex.clk_controllerApp", "rta", "0", "100").redirectErrorStream(true).start();
        Map<Integer, String> written = new HashMap<>();
        StringBuilder out = new StringBuilder();
        // Matches the line the board prints for each write; the map keeps the last value per
        // register.
        Pattern write = Pattern.compile("write reg (\\d+) = (\\p{XDigit}{2})");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
                Matcher m = write.matcher(line);
                if (m.find()) {
                    written.put(Integer.valueOf(m.group(1)), m.group(2));
                }
            }
        }
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(out.toString(), 0, p.exitValue());
        assertTrue(out.toString(), out.toString().contains("clk setting done"));
        // HS_DIV 9 and N1 6 for 100 MHz: reg 7 A1 holds HS_DIV - 4 = 5 in bits 7-5 and the top
        // bits of N1 - 1 = 5; reg 8's top two bits end N1 - 1, and from its low bits through reg
        // 12 run the RFREQ 02f40135a8.
        String[] expected = { "A1", "42", "F4", "01", "35", "A8" };
        for (int reg = 7; reg <= 12; reg++) {
            assertEquals("reg " + reg, expected[reg - 7], written.get(reg));
        }
    }
}
