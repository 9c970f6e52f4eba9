/*
 * Checks, inside the emulator through Emulator.run, that each level file loads into a world with
 * the counts it declares, and that the locale file translates the strings the screens use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class LevelFilesTest {

    /** Loads every level through the game and compares its parts with what the file declares. */
    public static class LoadEveryLevel extends Scenario {
        protected Object run() throws Exception {
            for (int n = 1; n <= 11; n++) {
                Hashtable file = PropertyLoader.loadProperties("/levels/level" + n + ".txt");
                int objects = 0;
                // Objects are keyed object 0, object 1 and so on, and counting stops at the first
                // gap: keys 0, 1 and 3 give a count of 2.
                while (file.containsKey("object " + objects)) {
                    objects++;
                }
                loadLevel(n);
                // The wait also ends on the error state, so a failed load reaches the assertion
                // below, which names the level.
                await(new Probe() {
                    public boolean ok() {
                        return canvas().state == GameView.STATE_LEVEL_INTRO || canvas().state == GameView.STATE_PLAYING
                                || canvas().state == GameView.STATE_ERROR;
                    }
                });
                assertEquals("level " + n, GameView.STATE_LEVEL_INTRO, canvas().state);
                LevelManager world = world();
                assertEquals(n, world.levelNumber);
                int enemies = GameData.lookupInt("number of enemies", file);
                assertEquals(enemies, world.enemies.length);
                // The triggers array holds one trigger per enemy plus the declared ones: 4 enemies
                // and 3 triggers give 7.
                assertEquals(enemies + GameData.lookupInt("number of triggers", file), world.triggers.length);
                assertEquals(GameData.lookupInt("number of doors", file), world.doors.length);
                // Objects are compared with the keys counted above, since no object total is read
                // from the file.
                assertEquals(objects, world.objects.length);
                // enemies find their way by the waypoint table
                assertTrue(world.paths.length > 0 && world.paths.length == world.paths[0].length);
            }
            return null;
        }
    }

    @Test
    public void everyLevelLoadsWithTheCountsItDeclares() throws Exception {
        Emulator.run(LoadEveryLevel.class);
    }

    /** The strings that the screens translate are all in the locale file. */
    public static class LocaleKeys extends Scenario {
        protected Object run() {
            String[] keys = {"Application.Loading", "Application.Saving", "Application.Press key", "Application.Restart"};
            for (int i = 0; i < keys.length; i++) {
                // A key that translate returns unchanged counts as missing.
                assertFalse(keys[i], LocaleStrings.translate(keys[i]).equals(keys[i]));
            }
            return null;
        }
    }

    @Test
    public void everyTranslatedKeyHasText() throws Exception {
        Emulator.run(LocaleKeys.class);
    }
}
