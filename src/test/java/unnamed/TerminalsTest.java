/*
 * Drives the terminals, trigger kinds and error paths, one nested Scenario per JUnit test run in
 * the emulator. Each scenario starts play, touches a tile or presses keys through the Scenario
 * helpers, and then polls with await, because the canvas loop changes state on its own time.
 * Terminal pages are tracked through the canvas's private computerScreen object, read by
 * reflection: subState names the page, and a screenPhase of 2 is taken to mean the page is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The computer screens, the trigger rules and the error paths, on the shipped levels. */
public class TerminalsTest {

    /** The canvas' computer screen, once it shows the page (StoreScreen's subState). */
    static Object awaitPage(final int page) throws Exception {
        // The screen is fetched once and its fields are re-read on every poll; both must match in
        // the same poll, so a page that is named but not yet in phase 2 keeps the wait going.
        final Object screen = Scenario.field(Scenario.canvas(), "computerScreen");
        Scenario.await(new Scenario.Probe() {
            public boolean ok() throws Exception {
                return ((Integer) Scenario.field(screen, "subState")).intValue() == page
                        && ((Integer) Scenario.field(screen, "screenPhase")).intValue() == 2;
            }
        });
        return screen;
    }

    public static class Store extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            final PlayerSprite player = world().player;
            player.score = 50;
            // The score is what the store spends; tile (1, 5) of the new game's level holds the
            // store terminal.
            touch(1, 5);
            awaitState(GameView.STATE_TERMINAL);
            awaitPage(100);
            // Page 100 is the store's main page; key 1 opens the weapon list on page 101.
            press('1');
            Object store = awaitPage(101);
            // the HV bolt gun (30) is affordable, TPAW-3 and shields (100) are too dear
            assertEquals("[1, 0, 0]", field(store, "enabledFlags").toString());
            // Buying goes through confirm page 104, where key 1 agrees; 50 - 30 leaves 20, and the
            // new weapon also becomes current.
            press('1');
            awaitPage(104);
            press('1');
            awaitPage(100);
            assertEquals(20, player.score);
            assertTrue(player.isCollected(2));
            assertEquals(2, player.currentIndex);
            press('1');
            awaitPage(101);
            // owned now, so greyed too
            assertEquals("[0, 0, 0]", field(store, "enabledFlags").toString());
            command(canvas(), "Back");
            awaitPage(100);
            // shields
            player.score = 130;
            press('1');
            awaitPage(101);
            press('3');
            awaitPage(104);
            press('1');
            awaitPage(100);
            assertTrue(player.shieldActive);
            assertEquals(100, player.shield);
            assertEquals(30, player.score);
            // a health repair is what is missing, at most; down lowers it by 5
            player.energy = 50;
            player.score = 100;
            press('2');
            awaitPage(102);
            assertEquals("[1, 0]", field(store, "enabledFlags").toString());
            press('1');
            awaitPage(103);
            assertEquals(50, ((Integer) field(store, "amount")).intValue());
            // The amount starts at its ceiling of 50, so UP leaves it unchanged.
            hold(UP, 150);
            Thread.sleep(250);
            assertEquals(50, ((Integer) field(store, "amount")).intValue());
            final Object screen = store;
            // DOWN is held and released once the amount reads 45, so the wait stops the lowering
            // there.
            down(DOWN);
            await(new Probe() {
                public boolean ok() throws Exception {
                    return ((Integer) field(screen, "amount")).intValue() == 45;
                }
            });
            up(DOWN);
            hold(FIRE, 150);
            awaitPage(105);
            press('1');
            awaitPage(100);
            // Health costs one unit a point: 45 points take energy from 50 to 95 and the score
            // from 100 to 55.
            assertEquals(95, player.energy);
            assertEquals(55, player.score);
            // a shield repair costs 2 E-units a point, and is what the E-units pay for, at most
            player.shield = 50;
            player.score = 40;
            press('2');
            awaitPage(102);
            press('2');
            awaitPage(103);
            // 40 units at 2 a point pay for 20 points, fewer than the 50 missing, so the amount
            // starts at 20.
            assertEquals(20, ((Integer) field(store, "amount")).intValue());
            // Key 5 confirms the amount just as FIRE did above.
            press('5');
            awaitPage(105);
            press('1');
            awaitPage(100);
            // 50 + 20 = 70 shield, and all 40 units are spent.
            assertEquals(70, player.shield);
            assertEquals(0, player.score);
            command(canvas(), "Log Out");
            awaitState(GameView.STATE_PLAYING);
            player.setPosition(70, 97);
            return null;
        }
    }

    @Test
    public void storeSellsWeaponsShieldsAndRepairs() throws Exception {
        Emulator.run(Store.class);
    }

    public static class Status extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            final PlayerSprite player = world().player;
            // The player now owns weapons 1 and 3, but not 2.
            player.markCollected(3);
            // Status opens its screen at once; only screenPhase is awaited because its page number
            // is not checked.
            command(canvas(), "Status");
            awaitState(GameView.STATE_TERMINAL);
            final Object screen = field(canvas(), "computerScreen");
            await(new Probe() {
                public boolean ok() throws Exception {
                    return ((Integer) field(screen, "screenPhase")).intValue() == 2;
                }
            });
            // right picks the next owned weapon, skipping the HV bolt gun (2), which the player lacks
            down(RIGHT);
            await(new Probe() {
                public boolean ok() {
                    return player.currentIndex == 3;
                }
            });
            up(RIGHT);
            down(LEFT);
            await(new Probe() {
                public boolean ok() {
                    return player.currentIndex == 1;
                }
            });
            up(LEFT);
            // FIRE leaves the status screen, and the game canvas becomes the displayed screen
            // again.
            hold(FIRE, 150);
            awaitState(GameView.STATE_PLAYING);
            assertEquals(canvas(), awaitScreen(GameView.class));
            return null;
        }
    }

    @Test
    public void statusScreenChangesWeaponAndFireReturnsToPlay() throws Exception {
        Emulator.run(Status.class);
    }

    public static class Messages extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            // level 1's terminal: a heading list, then the text chosen
            touch(1, 1);
            awaitState(GameView.STATE_TERMINAL);
            // Page 108 is the heading list; the level's LevelState holds two blocks with their
            // headings.
            Object screen = awaitPage(108);
            LevelState text = world().triggerMessage;
            assertEquals(2, text.blockCount);
            assertEquals("1. Orders", text.headings.elementAt(0));
            // Key 2 picks the second heading, stored zero-based as selectedIndex 1, and page 107
            // shows that block's text.
            press('2');
            awaitPage(107);
            assertEquals(1, ((Integer) field(screen, "selectedIndex")).intValue());
            assertEquals("Stand at the door and it opens.", text.blocks[1].elementAt(0));
            // FIRE on the text goes back to the heading list, not to play.
            hold(FIRE, 150);
            awaitPage(108);
            command(canvas(), "Log Out");
            awaitState(GameView.STATE_PLAYING);
            // level 4's note has no headings: it shows at once, and FIRE returns to play
            playLevel(4);
            touch(8, 5);
            awaitState(GameView.STATE_TERMINAL);
            awaitPage(107);
            hold(FIRE, 150);
            awaitState(GameView.STATE_PLAYING);
            return null;
        }
    }

    @Test
    public void messageTerminalsShowHeadingsThenText() throws Exception {
        Emulator.run(Messages.class);
    }

    public static class Triggers extends Scenario {
        protected Object run() throws Exception {
            // door: the switch opens the door 500 ms after it is touched
            playLevel(1);
            // Door 0 starts closed; the await allows for the delay between the touch and the
            // opening.
            assertFalse(world().doors[0].on);
            touch(4, 3);
            await(new Probe() {
                public boolean ok() {
                    return world().doors[0].on;
                }
            });
            // enable enemy: arms the turret's spawn trigger
            playLevel(2);
            // Trigger 0 starts disarmed and is armed only by the switch at (3, 3).
            assertFalse(world().triggers[0].enabled);
            touch(3, 3);
            await(new Probe() {
                public boolean ok() {
                    return world().triggers[0].enabled;
                }
            });
            // enable trigger and disable trigger
            playLevel(4);
            final Button[] triggers = world().triggers;
            assertFalse(triggers[1 + 2].enabled);
            // The enabling and disabling switches are touched in turn, and the probe waits for
            // both effects together.
            touch(4, 3);
            touch(6, 5);
            await(new Probe() {
                public boolean ok() {
                    return triggers[1 + 2].enabled && !triggers[1 + 3].enabled;
                }
            });
            // kill ixions, then kill droids
            playLevel(5);
            // Both enemies are spawned before the switch at (1, 1) is touched; awaitKilled passes
            // once neither is active.
            awaitKilled(spawn(0, 200, 100), spawn(1, 200, 140), 1, 1);
            playLevel(6);
            awaitKilled(spawn(0, 200, 100), spawn(1, 200, 140), 1, 1);
            // dead mans: nothing while the saboteur lives; once it is dead the hidden lift opens
            playLevel(7);
            final Enemy saboteur = spawn(0, 200, 100);
            touch(8, 1);
            // The fixed sleep gives the touch time to act, so the false check shows that it did
            // nothing while the saboteur lives.
            Thread.sleep(300);
            assertFalse(world().triggers[1 + 2].enabled);
            // Zero health is left to the game loop, which then clears the enemy's active flag.
            saboteur.health = 0;
            await(new Probe() {
                public boolean ok() {
                    return !saboteur.active;
                }
            });
            // A second touch on the same tile now reaches the lift and leads to level 8's intro.
            touch(8, 1);
            awaitLevel(8);
            // object: holding the conduit's pressure plate powers the lift
            playLevel(8);
            assertFalse(world().triggers[1 + 1].enabled);
            // The player stands on the plate at tile (5, 5) and keeps stepping down for 1200 ms to
            // hold it.
            world().player.setPosition(5 * 32 + 6, 5 * 32 + 1);
            hold(DOWN, 1200);
            awaitLevel(9);
            // unlock: the lift opens once the change mission trigger has been touched
            playLevel(9);
            // Touched before the change mission trigger at (3, 3), the lift stays locked.
            touch(5, 3);
            Thread.sleep(300);
            assertFalse(world().triggers[1 + 2].enabled);
            touch(3, 3);
            touch(5, 3);
            await(new Probe() {
                public boolean ok() {
                    return world().triggers[1 + 2].enabled;
                }
            });
            // change mission replaced the summary
            assertEquals("New orders: the lift is unlocked.", world().missionText.blocks[0].elementAt(0));
            return null;
        }

        /**
         * Touches the switch tile, then waits until both given enemies have stopped being active;
         * they must already be spawned.
         */
        private void awaitKilled(final Enemy first, final Enemy second, int col, int row) throws Exception {
            touch(col, row);
            await(new Probe() {
                public boolean ok() {
                    return !first.active && !second.active;
                }
            });
        }
    }

    @Test
    public void triggerRulesDoWhatTheirCasesSay() throws Exception {
        Emulator.run(Triggers.class);
    }

    public static class OutOfMemory extends Scenario {
        protected Object run() throws Exception {
            newGame(0);
            // A score of 21 is a marker that must survive the canvas rebuild.
            world().player.score = 21;
            finishLevel();
            awaitLevel(2);
            final GameView old = canvas();
            // LevelManager.nextLevel's OutOfMemoryError catch hands on to startWorker; the
            // test starts there, with the level saved above in place
            midlet().startWorker();
            await(new Probe() {
                public boolean ok() {
                    // A different canvas object must reach level 2's intro; the old one cannot
                    // satisfy the probe.
                    return canvas() != null && canvas() != old && canvas().state == GameView.STATE_LEVEL_INTRO;
                }
            });
            // The old canvas is flagged finished, and the new world carries on with the saved
            // level number and score.
            assertTrue(old.finished);
            assertEquals(2, world().levelNumber);
            assertEquals(21, world().player.score);
            assertEquals(canvas(), awaitScreen(GameView.class));
            return null;
        }
    }

    @Test
    public void outOfMemoryRebuildsTheCanvasAndContinuesTheSavedLevel() throws Exception {
        Emulator.run(OutOfMemory.class);
    }

    public static class LoadError extends Scenario {
        protected Object run() throws Exception {
            // Level 99 fails while the new game loads, so the canvas enters its error state and
            // the last message names newGame.
            loadLevel(99);
            awaitState(GameView.STATE_ERROR);
            assertTrue(midlet().getMessages().lastElement().toString().startsWith("Exception: newGame"));
            command(canvas(), "OK");
            return null;
        }
    }

    /** Ends the MIDlet; Emulator starts it again for the tests after this one. */
    @Test
    public void levelLoadErrorShowsTheRestartScreenWhoseOkEndsTheGame() throws Exception {
        Emulator.run(LoadError.class);
        // After OK has run, the emulator's current MIDlet is no longer the game's.
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.calvozo.engine.PegasusMidlet"));
    }
}
