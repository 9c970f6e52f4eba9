package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Playing level 1 and the levels after it, one test a job. */
public class PlayTest {

    public static class LevelStart extends Scenario {
        protected Object run() throws Exception {
            startGame(0);
            awaitState(GameView.STATE_LEVEL_INTRO);
            // the loading bar reached its last step
            assertEquals(9, midlet().getLoadStep());
            awaitState(GameView.STATE_MENU);
            assertEquals(1, world().levelNumber);
            PlayerSprite player = world().player;
            assertTrue(player.isVisible());
            assertEquals(100, player.energy);
            assertEquals(0, player.shield);
            assertEquals(0, player.score);
            assertEquals(canvas(), current());
            return null;
        }
    }

    @Test
    public void newGameShowsTheLevelIntroThenPlays() throws Exception {
        Emulator.run(LevelStart.class);
    }

    public static class Moving extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            PlayerSprite player = world().player;
            int x0 = player.getX();
            int y0 = player.getY();
            hold(RIGHT, 450);
            Thread.sleep(300);
            assertTrue(player.getX() > x0);
            assertEquals(0, (player.getX() - x0) % 4);
            assertEquals(y0, player.getY());
            // the fusion cutter is drawn 5 px up and left of the player
            assertEquals(player.getX() - 5, world().weapons[1].getX());
            // the wall above (row 0) stops the player within a step of it
            hold(UP, 1500);
            Thread.sleep(300);
            assertTrue(player.getY() + 3 >= 32 && player.getY() + 3 < 32 + 4 + 1);
            // the closed door at column 5 stops the player, its trigger switched off
            world().triggers[world().enemies.length + 2].disable();
            player.setPosition(130, 97);
            hold(RIGHT, 800);
            Thread.sleep(300);
            assertTrue(player.getX() > 130 && player.getX() + 4 + 12 <= 5 * 32);
            return null;
        }
    }

    @Test
    public void arrowsMoveThePlayerUntilWallsAndClosedDoors() throws Exception {
        Emulator.run(Moving.class);
    }
}
