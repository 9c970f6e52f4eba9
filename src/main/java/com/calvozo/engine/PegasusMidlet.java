/*
 * Drives a MIDP game's lifecycle and persistence from one MIDlet whose instance and game canvas
 * are held in static fields. The platform calls startApp, which hands off to the launcher. launch
 * runs initialize once, shows the splash and runs loadGame, which builds the canvas and sound
 * manager, reads the stored settings back (or writes the defaults), checks which record stores
 * exist, creates a user id if needed and starts the canvas thread. Later launches show the main
 * menu, and every screen change goes through showScreen to the launcher. Settings, one saved
 * level, the user id and the user name each live as record 1 of their own record store, written
 * through DataOutputStream and read back field by field in the same order.
 */
package com.calvozo.engine;

import launcher.Launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameSprites;
import unnamed.GameView;
import unnamed.MainMenu;
import unnamed.SoundManager;
import unnamed.SpawnInfo;
import unnamed.SplashCanvas;

/**
 * MIDlet entry point.
 *
 * <p>Manages the application lifecycle (start, pause, destroy), creates and
 * coordinates the game canvas, menu screens and sound, and persists settings,
 * the saved level and user data in record stores.  A single instance is
 * obtained via {@link #getInstance()}.</p>
 */
public class PegasusMidlet extends MIDlet {

    /** Initialises default configuration for the midlet. */
    public void initialize() {
        // Default setting; loadGame keeps it, and writes it to the Settings store, only when that
        // store holds no setting yet.
        volume = 60;
        difficulty = 0;
        gameMode = 1;
        started = false;
        savedLevelExists = false;
        userIdExists = false;
        userNameSaved = false;
        userName = "";
        messages = new Vector();
        // -1 marks that no level has been chosen; only setSelectedLevel replaces it.
        selectedLevel = -1;
        resetPending = false;
        score = 0;
        // Publishes this object to getInstance; until this runs, getInstance returns null.
        instance = this;
    }

    /** Returns the singleton midlet instance. */
    public static PegasusMidlet getInstance() {
        return instance;
    }

    /**
     * Starts the midlet: on the first call shows the splash screen and loads
     * the game, afterwards shows the main menu.
     */
    public void launch() throws MIDletStateChangeException {
        // The initialized flag makes initialize run once per object, so later launches keep the
        // message list and current field values.
        if (!initialized) {
            initialized = true;
            initialize();
        }
        // The first launch shows the splash and loads synchronously on this thread; started then
        // stays true, so every later launch goes straight to the main menu.
        if (!started) {
            started = true;
            System.out.println("Going to splash screen...");
            splashScreen = new SplashCanvas();
            // The splash must be assigned before showSplash, which dereferences splashScreen.
            showSplash();
            loadGame();
        } else {
            showMainMenu();
        }
    }

    /** Loads persistent data, initializes sound, and prepares the game canvas. */
    public void loadGame() {
        System.out.println("Loading image class...");
        // Constructed only for its constructor's effects; the reference is not kept.
        new GameSprites();
        // createCanvas always replaces the static canvas with a new one.
        createCanvas();
        // The sound manager must exist before setVolume, which passes the volume on to it.
        if (soundManager == null) {
            soundManager = new SoundManager();
        }
        // Reads the stored setting back; only when there is none (the first run) is the current
        // volume, the default 60, written into the Settings store, and a failure only logged.
        if (!loadSettings()) {
            saveDefaultSettings();
        }
        setVolume(volume);
        // The flags must be refreshed before the user id check below, so a missing user_id store
        // gets a new timestamp-based id.
        checkRecordStores();
        if (!userIdExists) {
            saveUserId();
        }
        gameCanvas.startThread();
        // Re-enables the key that showSplash disabled, only once the canvas thread is running.
        splashScreen.anyKeyEnabled = true;
        // If the app was paused during loading, pauseApp pushed a paused state; popping it here
        // restores the state beneath.
        if (gameCanvas != null && gameCanvas.state == GameView.STATE_PAUSED) {
            gameCanvas.popState();
        }
    }

    /** Pauses the current game canvas when the app is suspended by the phone. */
    public void pauseApp() {
        if (gameCanvas != null) {
            // Saves the current state and pauses; resumeGame's popState later restores it.
            gameCanvas.pushStateAndPause();
        }
    }

    /**
     * Releases audio resources on app termination.
     *
     * @param unconditional if true, forces destruction regardless of state.
     */
    public void destroyApp(boolean unconditional) {
        // Sound players are released through a static call and then the launcher exits; the
        // unconditional flag is not consulted.
        SoundManager.releasePlayers();
        Launcher.exit(4);
    }

    /** Returns the active game canvas. */
    public GameView getGameCanvas() {
        return gameCanvas;
    }

    /** Switches the display to the main menu screen. */
    public void showMainMenu() {
        // A new MainMenu is built on every call rather than reused.
        currentScreen = new MainMenu();
        showScreen(currentScreen);
        if (splashScreen != null) {
            splashScreen = null;
        }
    }

    /** Displays the splash screen. */
    public void showSplash() {
        currentScreen = splashScreen;
        // Keys stay disabled from here until loadGame sets anyKeyEnabled back to true.
        splashScreen.start(0);
        splashScreen.anyKeyEnabled = false;
        showScreen(currentScreen);
    }

    /** Starts a new game. */
    public void startNewGame() {
        // Creates a canvas when none exists, for example after releaseCanvas.
        if (gameCanvas == null) {
            gameCanvas = new GameView();
        }
        // The load-level state and hidden HUD are set before resumeGame pops the state stack and
        // shows the canvas.
        gameCanvas.setState(GameView.STATE_LOAD_LEVEL);
        gameCanvas.loadingScreen.setVisible(false);
        resumeGame();
    }

    /** Puts the game canvas into the continue state and resumes it. */
    public void showLevelSelect() {
        if (gameCanvas == null) {
            gameCanvas = new GameView();
        }
        // Same flow as startNewGame, but enters the continue state and leaves the HUD visibility
        // unchanged.
        gameCanvas.setState(GameView.STATE_CONTINUE);
        resumeGame();
    }

    /**
     * Sets the canvas to the quit state, then on a worker thread waits for it
     * to finish, shows a wait screen, rebuilds the canvas and resumes play.
     */
    public void startWorker() {
        // Asks the running canvas to stop; the worker waits on its finished flag before dropping
        // it.
        gameCanvas.setState(GameView.STATE_QUIT);
        Thread worker = new Thread() {

            public final void run() {
                // Yields until the old canvas reports finished, so it is not replaced while its
                // loop still runs.
                while (!PegasusMidlet.getActiveCanvas().finished) {
                    Thread.yield();
                }
                Form loadForm = new Form("");
                loadForm.append("Please wait.");
                showScreen(loadForm);
                // Waits until the launcher actually shows the wait form, so the canvas is released
                // only after it has left the screen.
                while (Launcher.getCurrent() != loadForm) {
                    Thread.yield();
                }
                try {
                    // Nulls the static canvas; showLevelSelect then builds a fresh GameView
                    // because the field is null.
                    releaseCanvas();
                    // The memory figures are measured after the old canvas is dropped, in the
                    // "largest/free" KB form returned by getMemoryInfo.
                    loadForm.append(getInstance().getMemoryInfo());
                    showLevelSelect();
                    getActiveCanvas().setState(GameView.STATE_CONTINUE);
                    getActiveCanvas().startThread();
                    getInstance().resumeGame();
                    // Keeps the worker alive until the display moves off the wait form.
                    while (Launcher.getCurrent() == loadForm) {
                        Thread.yield();
                    }
                } catch (Exception e) {
                    // Any failure during the rebuild is added to the debug list, and the player is
                    // sent to the main menu.
                    getInstance().addMessage("Exception: " + String.valueOf(e));
                    getInstance().showMainMenu();
                }
            }

        };
        worker.start();
    }

    /** Creates a fresh game canvas. */
    public static void createCanvas() {
        System.out.println("Loading canvas class...");
        // Static, so the worker thread and other classes can rebuild the canvas without an
        // instance.
        gameCanvas = new GameView();
    }

    /** Releases the game canvas reference. */
    public static void releaseCanvas() {
        // After this, getActiveCanvas and getGameCanvas return null until a new canvas is created;
        // resumeGame and the level-start methods recreate it.
        gameCanvas = null;
    }

    /** Pops the paused state and returns to the game canvas. */
    public void resumeGame() {
        // A missing canvas, or one waiting to exit, is replaced through startNewGame before
        // resuming.
        if (gameCanvas == null || gameCanvas.state == GameView.STATE_EXIT_WAIT) {
            startNewGame();
        }
        // This is the only place in this class that sets playing; isPlaying additionally requires
        // that the canvas is not waiting to exit.
        playing = true;
        // Pops the canvas state stack, matching the push made by pauseApp.
        gameCanvas.popState();
        currentScreen = gameCanvas;
        showScreen(gameCanvas);
    }

    /** Returns true if gameplay is in progress. */
    public boolean isPlaying() {
        if (!playing) {
            return false;
        }
        // Precondition: the canvas must be non-null whenever playing is true.
        if (gameCanvas.state == GameView.STATE_EXIT_WAIT) {
            return false;
        }
        return true;
    }

    /**
     * Makes the given Displayable the current screen.
     * @param disp the Displayable to show.
     */
    public static boolean showScreen(Displayable disp) {
        try {
            // Every display change goes through the launcher; any exception is logged and reported
            // as false instead of propagating.
            Launcher.setCurrent(disp);
            return true;
        } catch (Exception e) {
            System.out.println("App exception: " + String.valueOf(e));
            e.printStackTrace();
            return false;
        }
    }

    /** Returns true if the sound volume setting is greater than 0. */
    public boolean isSoundOn() {
        // Zero or a negative value counts as not set.
        if (volume > 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the setting and passes it to the sound manager as volume,
     * creating the sound manager if needed.
     * @param volume the sound volume.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        // A missing manager is created here only for a positive value; for zero or below, the
        // manager must already exist, as loadGame ensures.
        if (volume > 0 && soundManager == null) {
            soundManager = new SoundManager();
        }
        soundManager.setVolume(volume);
    }

    /** Returns the current sound volume setting. */
    public int getVolume() {
        return volume;
    }

    /** Returns the sound manager. */
    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Returns the difficulty (0 easy, 1 normal, 2 hard). */
    public int getDifficulty() {
        return difficulty;
    }

    /** Sets the difficulty. */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /** Returns the game mode. */
    public int getGameMode() {
        return gameMode;
    }

    /** Sets the game mode. */
    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    /** Returns the selected level number (-1, none selected). */
    public int getSelectedLevel() {
        return selectedLevel;
    }

    /** Sets the selected level number. */
    public void setSelectedLevel(int level) {
        selectedLevel = level;
    }

    /** Sets the status text. */
    public void setStatusText(String status) {
        this.statusText = status;
    }

    /** Adds a message for debug display. */
    public void addMessage(String text) {
        // Nothing in this class removes entries, so the list grows for the object's lifetime.
        messages.addElement(text);
    }

    /** Logs an error to the console and adds it to the message list. */
    public void showError(String text) {
        System.out.println("Error: " + text);
        addMessage(text);
    }

    /** Puts the game canvas into the error state after a failed level load. */
    public void reportFailure() {
        gameCanvas.setState(GameView.STATE_ERROR);
    }

    /** Sets the loading step that the loading screen draws as its bar. */
    public void setProgress(int step) {
        loadStep = step;
    }

    /** Returns the current loading step. */
    public int getLoadStep() {
        return loadStep;
    }

    /** Sets the count of out-of-memory errors while loading levels. */
    public void setMemErrorCount(int count) {
        memErrorCount = count;
    }

    /** Returns the count of out-of-memory errors while loading levels. */
    public int getMemErrorCount() {
        return memErrorCount;
    }

    /** Returns list of messages for debug display. */
    public Vector getMessages() {
        // Returns the live vector, so callers also see later additions.
        return messages;
    }

    /** Deletes the settings record store and writes the current settings (sound volume). */
    public boolean saveSettings() {
        RecordStore store = null;
        try {
            try {
                // Deleting first leaves the reopened store empty, so setRecord(1) throws
                // InvalidRecordIDException and addRecord creates the record, which is the first
                // and therefore id 1. A missing store is expected on the first run and ignored.
                RecordStore.deleteRecordStore("Settings");
            } catch (RecordStoreNotFoundException e) {
            }
            store = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            // The record is a single 4-byte big-endian int.
            dout.writeInt(volume);
            dout.flush();
            byte[] data = out.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }
            dout.close();
            out.close();
        } catch (IOException ioe) {
            System.out.println("IOException: " + String.valueOf(ioe));
            return false;
        } catch (RecordStoreException rse) {
            System.out.println("RSException: " + String.valueOf(rse));
            return false;
        } finally {
            // Closing in finally covers both the success and the error path; close errors are
            // swallowed, so the method still returns its result.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException re) {
            }
        }
        return true;
    }

    /** Reads the setting (sound volume) back from the settings record store; false if none is stored. */
    public boolean loadSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Settings", false);
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            volume = din.readInt();
            din.close();
            return true;
        } catch (IOException e) {
            System.out.println("IOException: " + String.valueOf(e));
            return false;
        } catch (RecordStoreException e2) {
            System.out.println("No settings record store.");
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Saves the game state to the RMS record store.
     * @param seg the game segment state to save.
     */
    public boolean saveLevel(SpawnInfo seg) {
        RecordStore store = null;
        try {
            try {
                // Uses the same delete-then-add scheme as saveSettings, so the level is always
                // record 1 of a fresh store.
                RecordStore.deleteRecordStore("SavedLevel");
                Runtime.getRuntime().gc();
            } catch (RecordStoreNotFoundException e) {
            }
            store = RecordStore.openRecordStore("SavedLevel", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            // This field order is the record format and must match loadLevel exactly: levelNumber,
            // score, energy, shieldActive, shield, seven collected chars, weaponIndex, difficulty,
            // pickupTotal.
            dout.writeInt(seg.levelNumber);
            dout.writeInt(seg.score);
            dout.writeInt(seg.energy);
            dout.writeBoolean(seg.shieldActive);
            dout.writeInt(seg.shield);
            String pathStr = "";
            // loadLevel reads back exactly seven chars and parses each one as a digit, so the
            // round trip holds only when collected has at least seven entries and each of
            // collected[0..6] is 0 to 9; {1,0,2,0,3,0,4} gives "1020304".
            for (int i = 0; i < 7; i++) {
                pathStr = pathStr + String.valueOf(seg.collected[i]);
            }
            // writeChars stores two bytes per char with no length prefix, which is why the reader
            // relies on the fixed count of seven.
            dout.writeChars(pathStr);
            dout.writeInt(seg.weaponIndex);
            dout.writeInt(seg.difficulty);
            dout.writeInt(seg.pickupTotal);
            dout.flush();
            byte[] data = out.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }
            dout.close();
            out.close();
        } catch (IOException ioe) {
            System.out.println("IOException: " + String.valueOf(ioe));
            // Failures go to both the console and the debug message list, and the method returns
            // false.
            addMessage("Midlet.saveLevel:IOException: " + String.valueOf(ioe));
            return false;
        } catch (RecordStoreException rse) {
            System.out.println("RSException: " + String.valueOf(rse));
            addMessage("Midlet.saveLevel:RSException: " + String.valueOf(rse));
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                addMessage("Midlet.saveLevel:RS not open: " + String.valueOf(e));
            } catch (RecordStoreException re) {
                addMessage("Midlet.saveLevel: final RSException: " + String.valueOf(re));
            }
        }
        return true;
    }

    /** Loads and returns the saved game state from RMS, or null if none exists. */
    public SpawnInfo loadLevel() {
        System.out.println("Loading saved level record store...");
        RecordStore store = null;
        try {
            // Because the store is opened with create true, a missing store is created empty;
            // getRecord(1) then throws InvalidRecordIDException, which reaches the
            // RecordStoreException branch and returns null.
            store = RecordStore.openRecordStore("SavedLevel", true);
            ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream din = new DataInputStream(in);
            SpawnInfo seg = new SpawnInfo();
            seg.levelNumber = din.readInt();
            seg.score = din.readInt();
            seg.energy = din.readInt();
            seg.shieldActive = din.readBoolean();
            seg.shield = din.readInt();
            String pathStr = "";
            for (int i = 0; i < 7; i++) {
                // Each readChar consumes the two bytes that writeChars produced.
                pathStr = pathStr + String.valueOf(din.readChar());
            }
            // The length follows the string, so it is always seven; a char that is not a digit
            // makes parseInt throw NumberFormatException, which no branch here catches.
            int[] collected = new int[pathStr.length()];
            for (int i = 0; i < collected.length; i++) {
                collected[i] = Integer.parseInt(pathStr.substring(i, i + 1));
            }
            seg.collected = collected;
            seg.weaponIndex = din.readInt();
            // The stored difficulty is skipped; the current difficulty is used instead.
            din.readInt();
            seg.pickupTotal = din.readInt();
            // Because it is taken from the current difficulty, callers must set the difficulty
            // before loading.
            seg.difficulty = difficulty;
            din.close();
            in.close();
            store.closeRecordStore();
            return seg;
        } catch (IOException e) {
            System.out.println("IOException: " + String.valueOf(e));
            return null;
        } catch (RecordStoreException e2) {
            System.out.println("RSException: " + String.valueOf(e2));
            System.out.println("No saved level record store.");
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
        }
    }

    /** Returns true if a saved game record store exists. */
    public boolean hasSavedLevel() {
        // Refreshes the flags from the store list before answering, so stores created after
        // loading are counted.
        checkRecordStores();
        return savedLevelExists;
    }

    /** Loads the user's ID from RMS, or returns -1 if not found. */
    public long loadUserId() {
        System.out.println("Loading user id record store...");
        RecordStore store = null;
        try {
            // With create false, a missing store throws RecordStoreNotFoundException, a
            // RecordStoreException, so the caller gets -1.
            store = RecordStore.openRecordStore("user_id", false);
            ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream din = new DataInputStream(in);
            // The id is also cached in userId.
            userId = din.readLong();
            din.close();
            in.close();
            store.closeRecordStore();
            return userId;
        } catch (IOException e) {
            System.out.println("IOException: " + String.valueOf(e));
            return -1L;
        } catch (RecordStoreException e2) {
            System.out.println("RSException: " + String.valueOf(e2));
            System.out.println("No saved level record store.");
            return -1L;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
        }
    }

    /** Saves a new user ID based on the current timestamp. */
    public void saveUserId() {
        RecordStore store = null;
        try {
            // Unlike the level store, this store is not deleted first: the first call adds record
            // 1 and later calls overwrite it through setRecord.
            store = RecordStore.openRecordStore("user_id", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            // The id is the wall-clock time in milliseconds at the moment of saving.
            userId = System.currentTimeMillis();
            dout.writeLong(userId);
            dout.flush();
            byte[] data = out.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }
            dout.close();
            out.close();
        } catch (IOException ioe) {
            System.out.println("IOException: " + String.valueOf(ioe));
            addMessage("Midlet.setUserID:IOException: " + String.valueOf(ioe));
        } catch (RecordStoreException rse) {
            System.out.println("RSException: " + String.valueOf(rse));
            addMessage("Midlet.setUserID:RSException: " + String.valueOf(rse));
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                addMessage("Midlet.setUserID:RS not open: " + String.valueOf(e));
            } catch (RecordStoreException re) {
                addMessage("Midlet.setUserID: final RSException: " + String.valueOf(re));
            }
        }
    }

    /** Returns true if the user has a saved username. */
    public boolean hasUserName() {
        // Reflects checkRecordStores or an earlier saveUserName call; the store itself is not
        // read.
        return userNameSaved;
    }

    /** Loads the username from RMS and returns it, or empty string if not found. */
    public String loadUserName() {
        System.out.println("Loading username record store...");
        RecordStore store = null;
        try {
            // A missing store leads to "" through the RecordStoreException branch.
            store = RecordStore.openRecordStore("user_name", false);
            ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream din = new DataInputStream(in);
            // readUTF matches writeUTF in saveUserName: a two-byte length followed by modified
            // UTF-8 bytes.
            userName = din.readUTF();
            din.close();
            in.close();
            store.closeRecordStore();
            return userName;
        } catch (IOException e) {
            System.out.println("IOException: " + String.valueOf(e));
            return "";
        } catch (RecordStoreException e2) {
            System.out.println("RSException: " + String.valueOf(e2));
            System.out.println("No saved level record store.");
            return "";
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Saves a username to the RMS record store.
     * @param name the username string to save.
     */
    public void saveUserName(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("user_name", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            // writeUTF throws UTFDataFormatException, an IOException, if the encoded name exceeds
            // 65535 bytes, which lands in the IOException branch.
            dout.writeUTF(name);
            // The flag is set as soon as the name is encoded, before the record is written.
            userNameSaved = true;
            dout.flush();
            byte[] data = out.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }
            dout.close();
            out.close();
        } catch (IOException ioe) {
            System.out.println("IOException: " + String.valueOf(ioe));
            addMessage("Midlet.setUserID:IOException: " + String.valueOf(ioe));
        } catch (RecordStoreException rse) {
            System.out.println("RSException: " + String.valueOf(rse));
            addMessage("Midlet.setUserID:RSException: " + String.valueOf(rse));
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                addMessage("Midlet.setUserID:RS not open: " + String.valueOf(e));
            } catch (RecordStoreException re) {
                addMessage("Midlet.setUserID: final RSException: " + String.valueOf(re));
            }
        }
    }

    /** Sets the flags for the saved level, user id and user name stores that exist. */
    public void checkRecordStores() {
        // listRecordStores returns null when this suite owns no stores; every flag is then
        // cleared.
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            savedLevelExists = false;
            userIdExists = false;
            userNameSaved = false;
            return;
        }
        // This loop only sets flags to true; a flag that is already true stays true even if its
        // store no longer exists.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals("SavedLevel")) {
                savedLevelExists = true;
            } else if (names[i].equals("user_id")) {
                userIdExists = true;
            } else if (names[i].equals("user_name")) {
                userNameSaved = true;
            }
        }
    }

    /** Saves default settings on first run. */
    public void saveDefaultSettings() {
        // A failure is only logged, and loading continues.
        if (!saveSettings()) {
            System.out.println("Could not save default settings.");
        }
    }

    /**
     * Estimates the largest allocatable block by allocating growing arrays
     * until memory runs out.
     * @return "largest block in KB/free memory in KB".
     */
    public String getMemoryInfo() {
        int max = 0;
        Runtime runtime = Runtime.getRuntime();
        // Garbage is collected before free memory is sampled, and that figure becomes the part
        // after the slash.
        Runtime.getRuntime().gc();
        long infoMemTotal = runtime.freeMemory() / 1024L;
        try {
            // Block sizes step by 10240 bytes from 724 while below 500000; max is set before each
            // allocation, so after an OutOfMemoryError it holds the size that failed.
            for (int i = 724; i < 500000; i += 10240) {
                max = i;
                byte[] skip = new byte[i];
                // Writes the last byte so the allocated array is touched.
                skip[i - 1] = 1;
                Runtime.getRuntime().gc();
            }
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            Runtime.getRuntime().gc();
            // Steps back one increment to the last size that succeeded: a failure at 21204 gives
            // 10964, then 312 + 10964 = 11276 bytes, printed as 11 KB.
            max = max - 10240;
            int maxUnitTotal = 312 + (max / 4) * 4;
            System.out.println("largest block = " + String.valueOf(maxUnitTotal / 1024));
        }
        // Without an OutOfMemoryError, max stays at the last loop size, 492244, giving (312 +
        // 492244) / 1024 = 481.
        return "" + (312 + (max / 4) * 4) / 1024 + "/" + infoMemTotal;
    }

    /** Returns the current game score. */
    public int getScore() {
        return score;
    }

    /** Sets the current game score. */
    public void setScore(int score) {
        this.score = score;
    }

    /** Returns the active game canvas. */
    public static GameView getActiveCanvas() {
        // Static counterpart of getGameCanvas, used where no instance is at hand, such as inside
        // the worker thread.
        return gameCanvas;
    }

    public void startApp() {
        // Platform start requests are delegated to the launcher's starter object.
        Launcher.starter.start();
    }

    public PegasusMidlet() {
        // Registers with the launcher at construction, before initialize has set the singleton.
        Launcher.midlet = this;
    }

    /**
     * Set in initialize, not in the constructor.
     */
    private static PegasusMidlet instance;

    private int volume;

    private int difficulty;

    private int gameMode;

    /**
     * Static and shared by instance methods, static helpers and the worker thread; createCanvas
     * replaces it and releaseCanvas nulls it.
     */
    private static GameView gameCanvas;

    /**
     * Only resumeGame sets this, and nothing in this class resets it.
     */
    private boolean playing;

    private boolean started;

    /**
     * The last screen this class asked the launcher to show.
     */
    private Displayable currentScreen;

    private SplashCanvas splashScreen;

    private SoundManager soundManager;

    private boolean savedLevelExists;

    private boolean userIdExists;

    private boolean userNameSaved;

    /**
     * A millisecond timestamp, from saveUserId or as read by loadUserId.
     */
    private long userId;

    private String userName;

    /**
     * Debug log created in initialize, and appended to by save failures and worker exceptions.
     */
    private Vector messages;

    /** Selected level number, -1 when none is selected. */
    private int selectedLevel;

    private String statusText;

    private boolean resetPending;

    private int score;

    private int loadStep;

    private int memErrorCount;

    /**
     * Guards launch so that initialize runs once per object.
     */
    private boolean initialized;
}
