/*
 * Runs a command-line mode: when the first argument is "rta", it builds the view, connects on the
 * calling thread, clears the Si570 and sets the frequency from the third argument, then quits the
 * application.
 */
package dordedex;

import java.util.logging.Level;
import java.util.logging.Logger;

public class rta {
    /**
     * Static, so the arguments from the latest constructor call are shared by every instance.
     */
    public static String[] args;
    clk_controllerApp main_app;

    public rta(String[] arg, clk_controllerApp main_app_in) {
        args = arg;
        main_app = main_app_in;
    }

    public void rta_test_start() {

        // Any other first argument, or none, leaves the normal startup untouched.
        if (args.length != 0) {
            if (args[0].compareTo("rta") == 0) {
                // Needs "rta", an address and a frequency; with fewer, the usage line is printed
                // and the application quits.
                if (args.length < 3) {
                    System.out.println("usage: rta <address> <frequency in MHz>");
                    main_app.quit(null);
                    return;
                }
                clk_controllerView mainView = null;
                try {
                    mainView = new clk_controllerView(main_app);
                } catch (Exception ex) {
                    Logger.getLogger(clk_controllerApp.class.getName()).log(Level.SEVERE, null, ex);
                    main_app.quit(null);
                    return;
                }

                System.out.println("before therad run");
                // run() is called instead of start(), so detection and connection finish on this
                // thread before the Si570 is used.
                mainView.jThread.run();
                System.out.println("after therad run");

                // Integer.decode accepts forms such as "0", "0x10" or "16"; "0" selects the Si570
                // case below.
                int target_address = Integer.decode(args[1]);
                
                // Only address 0 does any work; every other value goes straight to quitting.
                switch(target_address) {
                    case 0:
                        // Clear Si570
                        mainView.jTabbedPane1.setSelectedIndex(0);
                        // the Si570's tab and address case are 0
                        mainView.set_address(0);
                        mainView.si570.clear_57x();
                        System.out.println("clk has cleared");

                        // Set Si570
                        mainView.Si570_clk0_in.setText(args[2]);
                        // set the new value
                        System.out.println("clk setting");
                        try {
                            mainView.si570.set_new_freq_Si57x(Double.parseDouble(args[2]));
                        } catch (NumberFormatException ex) {
                            // A frequency that does not parse is printed, and the run still ends
                            // with quit.
                            System.out.println(ex);
                        }
                        System.out.println("clk setting done");
                        break;
                    default:
                        break;
                }
                System.out.println("clk should have set now");
                // Reached on every path past the usage check, so the command-line mode never
                // leaves the window running.
                main_app.quit(null);
            }
        }
    }
}
