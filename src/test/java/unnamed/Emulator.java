package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.DisplayableImplUI;

/**
 * Starts the game in MicroEmulator, headless, as its host does, and runs test
 * code inside the MIDlet's class loader, so that it sees the game's statics.
 * Code run there names no emulator class (the loader would load its own copy)
 * and no lambda (its class rewriter reads no invokedynamic); it gets the keys
 * as a BiConsumer of key code and milliseconds held.
 */
public final class Emulator {

    /** The screen shown when the MIDlet has started, and the one after the splash's key. */
    public static String firstScreen;
    public static String screenAfterKey;

    /** Starts the MIDlet unless it runs, and takes it past the splash to the main menu. */
    public static synchronized void boot() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.calvozo.engine.PegasusMidlet")) {
            return;
        }
        if (MIDletBridge.getMicroEmulator() instanceof Common) {
            // started again in the same emulator, which keeps its record stores, as a phone does
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclasspath",
                    "target/classes" + File.pathSeparator + "target/test-classes", "com.calvozo.engine.PegasusMidlet"});
        }
        firstScreen = screenName();
        Displayable splash = display().getCurrent();
        for (int i = 0; i < 200 && !splash.getClass().getField("anyKeyEnabled").getBoolean(splash); i++) {
            Thread.sleep(50);
        }
        KEYS.accept(Integer.valueOf('5'), Integer.valueOf(100));
        for (int i = 0; i < 200 && !screenName().equals("unnamed.MainMenu"); i++) {
            Thread.sleep(50);
        }
        screenAfterKey = screenName();
    }

    /**
     * MicroEmulator's event thread counts and then walks a screen's commands
     * when the screen is shown, unguarded, while the game's canvas thread adds
     * and removes them; a change in between ends that thread and the display
     * with it. The canvas' command list holds such a change back (at most
     * 200 ms) until the event thread has walked what it counted.
     */
    static void guardCommands(Object canvas) throws Exception {
        Field uiField = Displayable.class.getDeclaredField("ui");
        uiField.setAccessible(true);
        Object ui = uiField.get(canvas);
        Field commands = DisplayableImplUI.class.getDeclaredField("commands");
        commands.setAccessible(true);
        if (commands.get(ui).getClass() != Vector.class) {
            return;
        }
        commands.set(ui, new Vector((Vector) commands.get(ui)) {
            private boolean counted;

            public synchronized int size() {
                counted |= Thread.currentThread().getName().equals("event-thread");
                return super.size();
            }

            public synchronized Enumeration elements() {
                Enumeration walk = new Vector(this).elements();
                counted = false;
                notifyAll();
                return walk;
            }

            public synchronized void addElement(Object command) {
                awaitWalk();
                super.addElement(command);
            }

            public synchronized void insertElementAt(Object command, int index) {
                awaitWalk();
                super.insertElementAt(command, index);
            }

            public synchronized boolean removeElement(Object command) {
                awaitWalk();
                return super.removeElement(command);
            }

            private void awaitWalk() {
                long end = System.currentTimeMillis() + 200;
                try {
                    long left = end - System.currentTimeMillis();
                    while (counted && !Thread.currentThread().getName().equals("event-thread") && left > 0) {
                        wait(left);
                        left = end - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /**
     * Presses a key on the current screen and releases it after the given
     * milliseconds; -1 presses it only, 0 releases it only.
     */
    public static final BiConsumer KEYS = new BiConsumer() {
        public void accept(Object keyCode, Object millis) {
            int code = ((Integer) keyCode).intValue();
            int held = ((Integer) millis).intValue();
            if (held != 0) {
                display().keyPressed(code);
            }
            if (held > 0) {
                try {
                    Thread.sleep(held);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (held >= 0) {
                display().keyReleased(code);
            }
        }
    };

    /** Runs the body, a Scenario, in the MIDlet's class loader and returns its result. */
    public static Object run(Class body) throws Exception {
        boot();
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        guardCommands(loader.loadClass("com.calvozo.engine.PegasusMidlet").getMethod("getActiveCanvas").invoke(null));
        return ((Function) loader.loadClass(body.getName()).newInstance()).apply(KEYS);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static String screenName() {
        Displayable current = display().getCurrent();
        return current == null ? "" : current.getClass().getName();
    }
}
