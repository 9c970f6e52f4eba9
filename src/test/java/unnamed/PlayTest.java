package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Playing level 1 and the levels after it, one test a job. */
public class PlayTest {

    public static class LevelStart extends Scenario {
        protected Object run() throws Exception {
            startGame(0);
            awaitState(GameView.STATE_LEVEL_INTRO);
            // the loading bar reached its last step
            assertEquals(9, midlet().getLoadStep());
            awaitState(GameView.STATE_PLAYING);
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

    public static class Fighting extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            final PlayerSprite player = world().player;
            // the fusion cutter, swung left, hurts a droid it touches
            hold(LEFT, 120);
            final Enemy droid = spawn(0, player.getX() - 20, player.getY());
            hold(FIRE, 120);
            await(new Probe() {
                public boolean ok() {
                    return droid.health < 20;
                }
            });
            // at zero health the droid explodes and drops a power cell worth its E-units
            droid.health = 0;
            await(new Probe() {
                public boolean ok() {
                    return !droid.active;
                }
            });
            assertFalse(droid.isVisible());
            FrameSprite cell = world().pickups[0];
            assertTrue(cell.isVisible());
            assertEquals(droid.coinValue, cell.variant);
            player.setPosition(cell.getX() + 8, player.getY());
            hold(LEFT, 600);
            assertFalse(cell.isVisible());
            assertEquals(droid.coinValue, player.score);
            // a ranged weapon fires at the nearest enemy on screen
            player.markCollected(2);
            player.selectPanel(world().weapons, 2);
            final Enemy guard = spawn(1, player.getX() + 60, player.getY());
            hold(FIRE, 120);
            EnemySprite2 shot = awaitShot();
            assertEquals(2, shot.kind);
            assertTrue(shot.velocityX > 0);
            guard.health = 0;
            await(new Probe() {
                public boolean ok() {
                    return !guard.active && visibleShot() == null;
                }
            });
            // with no enemy it fires straight ahead, the way the player faces, and the wall stops it
            player.setPosition(100, player.getY());
            hold(LEFT, 300);
            Thread.sleep(600);
            for (int i = 0; i < world().projectiles.length; i++) {
                world().projectiles[i].accuracy = 0;
            }
            hold(FIRE, 120);
            final EnemySprite2 straight = awaitShot();
            assertTrue(straight.velocityX < 0 && straight.velocityY == 0);
            // its hit chance is the weapon's own
            assertEquals(world().weapons[2].accuracy, straight.accuracy);
            await(new Probe() {
                public boolean ok() {
                    return !straight.isVisible();
                }
            });
            assertTrue(straight.getX() >= 0 && straight.getX() < 32);
            // level 2: the cutter swung right after facing up hurts a turret on the right
            playLevel(2);
            final PlayerSprite hero = world().player;
            hero.selectPanel(world().weapons, 1);
            hold(UP, 120);
            hold(RIGHT, 120);
            final Enemy turret = spawn(0, hero.getX() + 36, hero.getY());
            final int full = turret.health;
            hold(FIRE, 120);
            await(new Probe() {
                public boolean ok() {
                    return turret.health < full;
                }
            });
            // a turret at zero health stays as a wreck and drops nothing
            turret.health = 0;
            await(new Probe() {
                public boolean ok() {
                    return !turret.active;
                }
            });
            assertTrue(turret.isVisible());
            assertFalse(world().pickups[0].isVisible());
            return null;
        }
    }

    @Test
    public void weaponsHurtEnemiesWhichDropPowerCells() throws Exception {
        Emulator.run(Fighting.class);
    }

    public static class Enemies extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            final PlayerSprite player = world().player;
            final Enemy droid = world().enemies[0];
            // the spawn trigger at column 6 brings the droid in after its 500 ms
            touch(6, 3);
            assertFalse(droid.active);
            await(new Probe() {
                public boolean ok() {
                    return droid.active && droid.isVisible();
                }
            });
            // the contact droid walks to the player and hurts it
            droid.setPosition(player.getX() + 40, player.getY());
            await(new Probe() {
                public boolean ok() {
                    return player.energy < 100;
                }
            });
            droid.health = 0;
            // a shooting enemy fires at the player at its own speed; a sure shot hurts by its damage
            player.energy = 100;
            final Enemy guard = spawn(1, player.getX() + 50, player.getY());
            guard.accuracy = 100;
            EnemySprite2 shot = awaitShot();
            assertEquals(0, shot.kind);
            assertEquals(guard.shotSpeed, Math.sqrt(shot.velocityX * shot.velocityX + shot.velocityY * shot.velocityY), 1);
            await(new Probe() {
                public boolean ok() {
                    return player.energy < 100;
                }
            });
            assertEquals(100 - guard.damage, player.energy);
            guard.health = 0;
            // a shot that missed hurts no more, though it still lies on the player
            await(new Probe() {
                public boolean ok() {
                    return !guard.active && visibleShot() == null;
                }
            });
            int energy = player.energy;
            EnemySprite2 spent = world().projectiles[0];
            spent.setVelocity(new int[] {0, 0});
            spent.setPosition(player.getX() + 6, player.getY() + 10);
            spent.accuracy = 100;
            spent.alive = false;
            spent.setVisible(true);
            Thread.sleep(500);
            assertEquals(energy, player.energy);
            spent.setVisible(false);
            // level 3: a stationary mech never seeks until the aggrevate trigger wakes it
            playLevel(3);
            final Enemy mech = spawn(0, 7 * 32, 3 * 32);
            Thread.sleep(1000);
            assertFalse(mech.hasLineOfSight);
            touch(5, 5);
            await(new Probe() {
                public boolean ok() {
                    return mech.hasLineOfSight;
                }
            });
            // level 7: the saboteur drops one power cell, when its dying frames are over
            playLevel(7);
            final Enemy saboteur = spawn(0, 5 * 32, 3 * 32);
            saboteur.setFrame(1);
            saboteur.health = 0;
            await(new Probe() {
                public boolean ok() {
                    return !saboteur.active;
                }
            });
            int cells = 0;
            for (int i = 0; i < world().pickups.length; i++) {
                cells += world().pickups[i].isVisible() ? 1 : 0;
            }
            assertEquals(1, cells);
            return null;
        }
    }

    @Test
    public void enemiesSpawnChaseShootAndWake() throws Exception {
        Emulator.run(Enemies.class);
    }

    public static class LevelEnd extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            PlayerSprite player = world().player;
            player.energy = 55;
            player.score = 12;
            player.markCollected(3);
            player.selectPanel(world().weapons, 3);
            touch(10, 3);
            awaitLevel(2);
            assertEquals(55, world().player.energy);
            assertEquals(12, world().player.score);
            assertTrue(world().player.isCollected(3));
            assertEquals(3, world().player.currentIndex);
            assertTrue(midlet().hasSavedLevel());
            // the last level's end is the end of the game
            playLevel(11);
            finishLevel();
            awaitState(GameView.STATE_GAME_OVER);
            return null;
        }
    }

    @Test
    public void levelEndKeepsThePlayerIntoTheNextLevelUntilTheLast() throws Exception {
        Emulator.run(LevelEnd.class);
    }

    public static class GameOver extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            world().player.energy = 0;
            awaitState(GameView.STATE_GAME_OVER);
            assertFalse(world().player.isVisible());
            List menu = (List) awaitScreen(MainMenu.class);
            assertEquals(GameView.STATE_EXIT_WAIT, canvas().state);
            assertFalse(lists(menu, "Resume"));
            newGame(0);
            assertTrue(world().player.isVisible());
            assertEquals(100, world().player.energy);
            return null;
        }
    }

    @Test
    public void healthAtZeroEndsTheGameAndANewGamePlays() throws Exception {
        Emulator.run(GameOver.class);
    }
}
