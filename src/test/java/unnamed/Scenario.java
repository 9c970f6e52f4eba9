package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Test code that Emulator runs inside the running MIDlet's class loader.
 */
public abstract class Scenario implements Function {

    private BiConsumer keys;

    /** A condition that await polls. */
    public abstract static class Probe {
        public abstract boolean ok() throws Exception;
    }

    public final Object apply(Object keys) {
        this.keys = (BiConsumer) keys;
        try {
            return run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract Object run() throws Exception;

    protected static PegasusMidlet midlet() {
        return PegasusMidlet.getInstance();
    }

    protected static GameView canvas() {
        return PegasusMidlet.getActiveCanvas();
    }

    protected static LevelManager world() {
        return canvas().world;
    }

    protected static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Presses the key of a game action (Canvas.UP, FIRE, ...) on the game canvas for the given time. */
    protected final void hold(int gameAction, int millis) {
        keys.accept(Integer.valueOf(canvas().getKeyCode(gameAction)), Integer.valueOf(millis));
    }

    /** Presses the key of a game action and keeps it down. */
    protected final void down(int gameAction) {
        keys.accept(Integer.valueOf(canvas().getKeyCode(gameAction)), Integer.valueOf(-1));
    }

    /** Releases the key of a game action. */
    protected final void up(int gameAction) {
        keys.accept(Integer.valueOf(canvas().getKeyCode(gameAction)), Integer.valueOf(0));
    }

    /** Presses a key by its code. */
    protected final void press(int keyCode) {
        keys.accept(Integer.valueOf(keyCode), Integer.valueOf(120));
    }

    /** Waits up to ten seconds for the probe to hold. */
    protected static void await(Probe probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (probe.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting, canvas state " + (canvas() == null ? -1 : canvas().state));
    }

    /** Waits for the level's intro. */
    protected static void awaitLevel(final int level) throws Exception {
        await(new Probe() {
            public boolean ok() {
                return world().levelNumber == level && canvas().state == GameView.STATE_LEVEL_INTRO;
            }
        });
    }

    /** Waits for the game canvas to reach the state. */
    protected static void awaitState(final int state) throws Exception {
        await(new Probe() {
            public boolean ok() {
                return canvas() != null && canvas().state == state;
            }
        });
    }

    /** Shows the main menu: in play through the canvas' Menu command, which pauses the game. */
    protected static MainMenu mainMenu() throws Exception {
        final Displayable before = current();
        if (before == canvas() && canvas().state == GameView.STATE_PLAYING) {
            command(canvas(), "Menu");
        } else {
            midlet().showMainMenu();
        }
        await(new Probe() {
            public boolean ok() {
                return current() instanceof MainMenu && current() != before;
            }
        });
        return (MainMenu) current();
    }

    /** Chooses the entry of the list that bears the label, as its select key does. */
    protected static void choose(List list, String label) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                listener(list).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Fires the command that bears the label on the screen, as its soft key does. */
    protected static void command(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(screen);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getLabel().equals(label)) {
                listener(screen).commandAction(c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static CommandListener listener(Displayable screen) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(screen);
    }

    /** Waits until the current screen is of the class. */
    protected static Displayable awaitScreen(final Class type) throws Exception {
        await(new Probe() {
            public boolean ok() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    /** Starts a new game from the main menu with the difficulty (0 to 2) and waits for play. */
    protected static void newGame(int difficulty) throws Exception {
        startGame(difficulty);
        awaitState(GameView.STATE_PLAYING);
    }

    /** Chooses New game and the difficulty (0 to 2) in the main menu. */
    protected static void startGame(int difficulty) throws Exception {
        final MainMenu menu = mainMenu();
        choose(menu, "New game");
        await(new Probe() {
            public boolean ok() {
                return current() != menu;
            }
        });
        List levels = (List) current();
        choose(levels, levels.getString(difficulty));
    }

    /** Loads the level as a new game from the main menu does, and waits for play. */
    protected static void playLevel(int level) throws Exception {
        loadLevel(level);
        awaitState(GameView.STATE_PLAYING);
    }

    /** Starts a new game on the level, the canvas paused first so that its loop changes no state meanwhile. */
    protected static void loadLevel(int level) throws Exception {
        midlet().pauseApp();
        Thread.sleep(150);
        midlet().setSelectedLevel(level);
        midlet().startNewGame();
    }

    /** Brings the enemy in at the pixel position, as its spawn trigger does. */
    protected static Enemy spawn(int index, int x, int y) {
        Enemy enemy = world().enemies[index];
        enemy.setPosition(x, y);
        enemy.show();
        return enemy;
    }

    /** Puts the player on the tile and steps it right, so that it touches what lies there. */
    protected final void touch(int col, int row) {
        world().player.setPosition(col * 32 + 6, row * 32 + 1);
        hold(RIGHT, 120);
    }

    /** Returns the first visible shot, or null. */
    protected static EnemySprite2 visibleShot() {
        EnemySprite2[] shots = world().projectiles;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].isVisible()) {
                return shots[i];
            }
        }
        return null;
    }

    /** Returns the first visible shot, waiting for one. */
    protected static EnemySprite2 awaitShot() throws Exception {
        final EnemySprite2[] shot = new EnemySprite2[1];
        await(new Probe() {
            public boolean ok() {
                shot[0] = visibleShot();
                return shot[0] != null;
            }
        });
        return shot[0];
    }

    /** Reads a private field of the game's object. */
    protected static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Whether the list holds an entry with the label. */
    protected static boolean lists(List list, String label) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Presses the level's level end trigger. */
    protected static void finishLevel() {
        Button[] triggers = world().triggers;
        for (int i = 0; i < triggers.length; i++) {
            if (triggers[i].kind == 4) {
                triggers[i].setPressed(true);
                return;
            }
        }
    }

    protected static final int UP = Canvas.UP;
    protected static final int DOWN = Canvas.DOWN;
    protected static final int LEFT = Canvas.LEFT;
    protected static final int RIGHT = Canvas.RIGHT;
    protected static final int FIRE = Canvas.FIRE;
}
