package dordedex;

import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class clk_controllerApp extends SingleFrameApplication {

    String[] args;

    @Override
    protected void initialize(String[] args) {
        // These are kept for startup, which hands them to rta.
        this.args = args;
    }

    /**
     * "rta ..." sets the clock and quits inside rta_test_start; otherwise the main frame is shown
     * and timer0 starts the connection to the board.
     */
    @Override
    protected void startup() {
        new rta(args, this).rta_test_start();
        clk_controllerView view = new clk_controllerView(this);
        show(view);
        // The timer starts only after show, so the frame is up before the connection begins.
        view.timer0.start();
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(clk_controllerApp.class, args);
    }
}
