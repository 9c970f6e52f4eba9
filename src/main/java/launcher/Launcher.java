package launcher;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Bridge between the MIDlet and the platform: shows screens on the MIDlet's
 * display, runs the MIDlet's launch for the platform's start and ends the
 * application.
 */
public final class Launcher {

    /** The running MIDlet, set by its constructor. */
    public static PegasusMidlet midlet;

    /** Runs the MIDlet's launch each time the platform starts it. */
    public static final Starter starter = new Starter();

    /** The MIDlet that has already been ended, so it is ended once. */
    private static PegasusMidlet exited;

    public static final class Starter {

        public void start() {
            try {
                midlet.launch();
            } catch (MIDletStateChangeException e) {
                midlet.showError("launch: " + e);
            }
        }
    }

    /** Makes the given screen current on the MIDlet's display. */
    public static void setCurrent(Displayable disp) {
        Display.getDisplay(midlet).setCurrent(disp);
    }

    /** Returns the screen current on the MIDlet's display. */
    public static Displayable getCurrent() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Brings the game canvas back to the display. */
    public static void start() {
        setCurrent(PegasusMidlet.getActiveCanvas());
    }

    /**
     * Ends the application; the platform's own destroyApp call that follows
     * does not end it a second time.
     */
    public static void exit(int code) {
        if (exited != midlet) {
            exited = midlet;
            System.out.println("Exit code " + code);
            midlet.notifyDestroyed();
        }
    }

    /** Hands control back to the platform, ending the application if it still runs. */
    public static void launch(int code) {
        exit(code);
    }
}
