package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    public static class LevelStart extends Scenario {
        protected Object run() throws Exception {
            try { newGame(0); } catch (AssertionError e) { System.err.println("STATE " + canvas().state + " cur " + current() + " msgs " + midlet().getMessages()); throw e; }
            assertEquals(1, world().levelNumber);
            assertEquals(100, world().player.energy);
            assertTrue(world().player.isVisible());
            assertEquals(canvas(), current());
            return null;
        }
    }

    @Test
    public void newGameLoadsLevelOneAndPlays() throws Exception {
        Emulator.run(LevelStart.class);
    }
}
