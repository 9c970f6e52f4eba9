/*
 * Drives the main menu inside the emulator: each test runs a Scenario through Emulator.run, which
 * boots the MIDlet only if it is not already running, so record stores and settings carry over
 * from test to test. Scenarios choose entries, then check the MIDlet's state, the world, the
 * screens shown and the Settings record. The sound test runs two Scenarios with an Exit between
 * them, so the second one sees a freshly started MIDlet reading what the first stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    public static class HardGame extends Scenario {
        protected Object run() throws Exception {
            newGame(2);
            assertEquals(2, midlet().getDifficulty());
            assertEquals(1, world().levelNumber);
            // the enemies read it too: a simple droid drops 5 E-units on hard, 10 on easy
            assertEquals(5, world().enemies[0].coinValue);
            return null;
        }
    }

    @Test
    public void newGameOnHardReachesLevelOneWithDifficultyTwo() throws Exception {
        Emulator.run(HardGame.class);
    }

    public static class ContinueSavedLevel extends Scenario {
        protected Object run() throws Exception {
            try {
                // Removes the saved level so that Continue is absent; a missing store is accepted,
                // as no level may have been saved yet.
                RecordStore.deleteRecordStore("SavedLevel");
            } catch (RecordStoreNotFoundException e) {
            }
            assertFalse(lists(mainMenu(), "Continue"));
            newGame(0);
            world().player.score = 37;
            // Finishing level 1 saves level 2 together with the score of 37 set here.
            finishLevel();
            awaitLevel(2);
            // A second new game resets the score to 0, so the 37 read after Continue must come
            // from the saved level.
            newGame(0);
            assertEquals(0, world().player.score);
            // Fetched after the save, because Continue is listed only if a level was saved when
            // the menu was built.
            MainMenu menu = mainMenu();
            choose(menu, "Continue");
            awaitLevel(2);
            assertEquals(37, world().player.score);
            return null;
        }
    }

    @Test
    public void continueRestoresTheLevelSavedWhenLevelOneWasFinished() throws Exception {
        Emulator.run(ContinueSavedLevel.class);
    }

    public static class SoundSetting extends Scenario {
        protected Object run() throws Exception {
            // Volume 60 makes the entry read Sound: on; choosing it stores 0, and choosing Sound:
            // off stores 60 again.
            midlet().setVolume(60);
            MainMenu menu = mainMenu();
            choose(menu, "Sound: on");
            assertEquals(0, storedSetting());
            assertFalse(midlet().isSoundOn());
            choose(menu, "Sound: off");
            assertEquals(60, storedSetting());
            // the next start reads the setting back
            choose(menu, "Sound: on");
            // Exit ends the MIDlet, so the test's second Scenario boots a new one, which must read
            // volume 0 back from Settings.
            choose(menu, "Exit");
            return null;
        }

        /**
         * Reads record 1 of Settings as a big-endian int from its first four bytes.
         */
        private static int storedSetting() throws Exception {
            RecordStore store = RecordStore.openRecordStore("Settings", false);
            int value = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
            store.closeRecordStore();
            return value;
        }
    }

    public static class SoundAfterStart extends Scenario {
        protected Object run() throws Exception {
            MainMenu menu = mainMenu();
            assertEquals(0, midlet().getVolume());
            // Turns sound back on, storing 60 in Settings.
            choose(menu, "Sound: off");
            return null;
        }
    }

    @Test
    public void soundEntryWritesTheVolumeToSettingsForTheNextStart() throws Exception {
        Emulator.run(SoundSetting.class);
        Emulator.run(SoundAfterStart.class);
    }

    public static class UserName extends Scenario {
        protected Object run() throws Exception {
            MainMenu menu = mainMenu();
            saveName(menu, "Ann");
            assertEquals("Ann", midlet().loadUserName());
            // an empty name is saved as it is
            saveName(menu, "");
            assertEquals("", midlet().loadUserName());
            return null;
        }

        private static void saveName(final MainMenu menu, String name) throws Exception {
            // Each Name choice builds a new box, so waiting for a TextBox other than the screen
            // current before the choice skips a box left from an earlier call.
            final Displayable before = current();
            choose(menu, "Name");
            await(new Probe() {
                public boolean ok() {
                    return current() instanceof TextBox && current() != before;
                }
            });
            TextBox box = (TextBox) current();
            box.setString(name);
            command(box, "OK");
        }
    }

    @Test
    public void nameEntrySavesTheNameEvenWhenEmpty() throws Exception {
        Emulator.run(UserName.class);
    }

    public static class Messages extends Scenario {
        protected Object run() throws Exception {
            // The text passed to showError must appear in the form that the Messages entry shows.
            midlet().showError("test error 42");
            MainMenu menu = mainMenu();
            choose(menu, "Messages");
            Form form = (Form) awaitScreen(MessageForm.class);
            assertTrue(((StringItem) form.get(0)).getText().indexOf("test error 42") >= 0);
            command(form, "Back");
            // Back returns to the very same menu object, not a rebuilt one.
            assertEquals(menu, awaitScreen(MainMenu.class));
            return null;
        }
    }

    @Test
    public void messagesShowWhatShowErrorAdded() throws Exception {
        Emulator.run(Messages.class);
    }

    public static class PauseAndResume extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            // Called directly, as the platform would call it.
            midlet().pauseApp();
            assertEquals(GameView.STATE_PAUSED, canvas().state);
            // the platform starts the MIDlet again: the main menu, then Resume
            midlet().startApp();
            // After startApp the main menu shows, and it must list Resume because a game is still
            // playing.
            choose((List) awaitScreen(MainMenu.class), "Resume");
            awaitState(GameView.STATE_PLAYING);
            assertEquals(canvas(), awaitScreen(GameView.class));
            return null;
        }
    }

    @Test
    public void pauseThenResumeReturnsToPlay() throws Exception {
        Emulator.run(PauseAndResume.class);
    }

    public static class Exit extends Scenario {
        protected Object run() throws Exception {
            choose(mainMenu(), "Exit");
            return null;
        }
    }

    /** Ends the MIDlet; Emulator starts it again for the tests after this one. */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.run(Exit.class);
        // The current MIDlet is no longer the game, so the next boot starts it again; boot skips
        // starting only while the game is the current MIDlet.
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.calvozo.engine.PegasusMidlet"));
    }
}
