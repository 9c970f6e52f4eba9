/*
 * Checks the rules that play rests on. Each nested Scenario runs through Emulator from its own
 * JUnit test and covers one area: sight lines and next-hop paths, the player's sliding moves, the
 * GeneralUtils array and text helpers, FixedPoint arithmetic with vector splitting, or the
 * end-of-level bonus. Sight and paths come from two static Enemy methods that are reached by
 * reflection. Scenarios that use the world load level 1 first and pause the MIDlet, so the canvas
 * loop holds still while they read and move things. Tile coordinates are turned into pixels at 32
 * pixels a tile.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules that play rests on, on level 1's map (walls at column 5 but for its door at row 3). */
public class RulesTest {

    /**
     * Looks the method up among the class's own declared methods by exact parameter types and
     * invokes it with a null receiver, so it serves static methods only; setAccessible lifts the
     * access check so non-public methods can be called.
     */
    static Object call(Class type, String name, Class[] types, Object[] args) throws Exception {
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Takes tiles and passes each tile's centre pixel, so column 2 becomes 2 * 32 + 16 = 80; the
     * Boolean result is unboxed.
     */
    static boolean blocked(int col1, int row1, int col2, int row2) throws Exception {
        Class[] ints = {int.class, int.class, int.class, int.class};
        return ((Boolean) call(Enemy.class, "isLineBlocked", ints, new Object[] {
                Integer.valueOf(col1 * 32 + 16), Integer.valueOf(row1 * 32 + 16),
                Integer.valueOf(col2 * 32 + 16), Integer.valueOf(row2 * 32 + 16)})).booleanValue();
    }

    /**
     * Uses the same tile-to-centre conversion; the result is a pixel point, so tile (5, 3) comes
     * back as {176, 112}.
     */
    static int[] path(int col1, int row1, int col2, int row2) throws Exception {
        Class[] ints = {int.class, int.class, int.class, int.class};
        return (int[]) call(Enemy.class, "findPath", ints, new Object[] {
                Integer.valueOf(col1 * 32 + 16), Integer.valueOf(row1 * 32 + 16),
                Integer.valueOf(col2 * 32 + 16), Integer.valueOf(row2 * 32 + 16)});
    }

    public static class SightAndPaths extends Scenario {
        protected Object run() throws Exception {
            playLevel(1);
            // Pausing once play has started keeps the canvas loop from moving anything while the
            // static methods read the shared fields.
            midlet().pauseApp();
            // an update loads the level's map and path table into the enemies' shared fields
            world().enemies[0].update();
            // Row 1 crosses column 5 away from its door, so sight is cut; row 3 passes through the
            // doorway.
            assertTrue(blocked(2, 1, 8, 1));
            assertFalse(blocked(2, 3, 8, 3));
            assertTrue(blocked(5, 3, 5, 5));
            assertFalse(blocked(2, 1, 2, 5));
            assertFalse(blocked(5, 4, 5, 5));
            // Diagonals follow the same rule: (3, 1) to (7, 2) meets column 5 at row 1.5, which is
            // wall, while (4, 2) to (6, 4) crosses it at row 3, the doorway.
            assertTrue(blocked(3, 1, 7, 2));
            assertFalse(blocked(4, 2, 6, 4));
            // from the west room to the east room: the table's next hop, waypoint 1 in the doorway
            assertArrayEquals(new int[] {5 * 32 + 16, 3 * 32 + 16}, path(3, 1, 8, 1));
            // both ends nearest the same waypoint: head for it
            assertArrayEquals(new int[] {3 * 32 + 16, 3 * 32 + 16}, path(3, 1, 2, 4));
            return null;
        }
    }

    @Test
    public void wallsBlockSightAndPathsFollowTheWaypointTable() throws Exception {
        Emulator.run(SightAndPaths.class);
    }

    public static class Moves extends Scenario {
        protected Object run() throws Exception {
            playLevel(1);
            midlet().pauseApp();
            Thread.sleep(150);
            PlayerSprite player = world().player;
            player.setPosition(102, 100);
            // The return value reports what moved: 1 for the whole step, 2 for x only, 3 for y
            // only and 0 for nothing. Positions are pixels, so (102, 100) stepped by (4, 4) ends
            // at x 106.
            assertEquals(1, player.moveWithCollision(4, 4, false));
            assertEquals(106, player.getX());
            // against the top wall only the x part of the move is made
            player.setPosition(102, 29);
            assertEquals(2, player.moveWithCollision(4, -4, false));
            assertEquals(106, player.getX());
            assertEquals(29, player.getY());
            // against the west wall only the y part
            player.setPosition(30, 100);
            assertEquals(3, player.moveWithCollision(-4, 4, false));
            assertEquals(30, player.getX());
            assertEquals(104, player.getY());
            // straight into a wall, or into a corner, nothing moves
            player.setPosition(102, 29);
            assertEquals(0, player.moveWithCollision(0, -4, false));
            player.setPosition(334, 29);
            assertEquals(0, player.moveWithCollision(4, -4, false));
            assertEquals(334, player.getX());
            assertEquals(29, player.getY());
            // a closed door blocks like a wall
            player.setPosition(142, 97);
            assertEquals(0, player.moveWithCollision(4, 0, false));
            return null;
        }
    }

    @Test
    public void movesSlideAlongWallsAndStopAtCornersAndDoors() throws Exception {
        Emulator.run(Moves.class);
    }

    public static class Arrays extends Scenario {
        protected Object run() throws Exception {
            // insert places the value at the index, so 9 at index 1 gives {1, 9, 2}; removeValue
            // drops by value and removeAt by position.
            assertArrayEquals(new int[] {1, 9, 2}, GeneralUtils.insert(new int[] {1, 2}, 9, 1));
            assertArrayEquals(new int[] {1, 2, 9}, GeneralUtils.append(new int[] {1, 2}, 9));
            assertArrayEquals(new int[] {4, 6}, GeneralUtils.removeValue(new int[] {4, 5, 6}, 5));
            assertArrayEquals(new int[] {4, 5}, GeneralUtils.removeAt(new int[] {4, 5, 6}, 2));
            int[][] rows = {{0, 9}, {1, 1}, null};
            // Works in place: the new row takes index 1 and {1, 1} shifts into the null last slot,
            // so column 0 reads 0, 2, 1.
            GeneralUtils.insertRow(rows, new int[] {2, 4}, 1, 1);
            assertArrayEquals(new int[] {0, 2, 1}, GeneralUtils.column(rows, 0));
            // Rounds to nearest with halves going up: 7 / 2 = 3.5 gives 4, 5 / 3 ≈ 1.67 gives 2, 4
            // / 3 ≈ 1.33 gives 1.
            assertEquals(4, GeneralUtils.divideRounded(7, 2));
            assertEquals(2, GeneralUtils.divideRounded(5, 3));
            assertEquals(1, GeneralUtils.divideRounded(4, 3));
            // lines are wrapped to the width, and a backtick breaks a line
            Font font = Font.getDefaultFont();
            Vector words = new Vector();
            words.addElement("one two three four five six seven eight nine ten");
            // The limit is the pixel width of "three four", so ten words need more than two lines;
            // each line is trimmed so that end spaces are not measured.
            Vector lines = GeneralUtils.wrapText(words, font.stringWidth("three four"), font);
            assertTrue(lines.size() > 2);
            for (int i = 0; i < lines.size(); i++) {
                assertTrue(font.stringWidth(lines.elementAt(i).toString().trim()) <= font.stringWidth("three four"));
            }
            words.setElementAt("a`b", 0);
            // "a`b" is short enough for one line at 200 pixels, so the second line comes from the
            // backtick alone.
            assertEquals(2, GeneralUtils.wrapText(words, 200, font).size());
            return null;
        }
    }

    @Test
    public void arrayAndTextHelpers() throws Exception {
        Emulator.run(Arrays.class);
    }

    public static class Arithmetic extends Scenario {
        protected Object run() throws Exception {
            assertEquals(7, FixedPoint.toInt(FixedPoint.toFixed(7)));
            // toInt does not truncate: half of one converts to 1.
            assertEquals(1, FixedPoint.toInt(FixedPoint.toFixed(1) / 2));
            assertEquals(FixedPoint.toFixed(1) / 4, FixedPoint.divideFixed(FixedPoint.toFixed(1), FixedPoint.toFixed(4)));
            assertEquals(FixedPoint.toFixed(3), FixedPoint.sqrtFixed(FixedPoint.toFixed(9)));
            // fail() throws an AssertionError, which is not an Exception, so it escapes the empty
            // catch; the test passes only if sqrtFixed(-1) throws an Exception.
            try {
                FixedPoint.sqrtFixed(-1);
                fail();
            } catch (Exception e) {
            }
            // a speed split along a direction: the axes, then a 3-4-5 triangle
            assertArrayEquals(new int[] {0, 10}, GeneralUtils.vectorComponents(10, 0, -3));
            assertArrayEquals(new int[] {10, 0}, GeneralUtils.vectorComponents(10, 5, 0));
            // The components come back as magnitudes: along (-3, 4), 10 * 3 / 5 = 6 and 10 * 4 / 5
            // = 8, and (0, -3) gives a plain 10.
            assertArrayEquals(new int[] {6, 8}, GeneralUtils.vectorComponents(10, -3, 4));
            return null;
        }
    }

    @Test
    public void fixedPointAndVectors() throws Exception {
        Emulator.run(Arithmetic.class);
    }

    public static class Bonus extends Scenario {
        protected Object run() throws Exception {
            playLevel(1);
            LevelManager world = world();
            // pickupTotal is private, so it is set by reflection.
            Field total = LevelManager.class.getDeclaredField("pickupTotal");
            total.setAccessible(true);
            world.player.score = 5;
            total.setInt(world, 0);
            // With no pickups the bonus is 0, even with a score of 5.
            assertEquals(0, world.getBonus());
            total.setInt(world, 10);
            int[] factors = {1, 3, 6};
            for (int difficulty = 0; difficulty < 3; difficulty++) {
                midlet().setDifficulty(difficulty);
                // With score 5 and total 10 the base is 15, scaled by 1, 3 and 6, so difficulty 1
                // gives 45; setDifficulty acts without a reload.
                assertEquals(15 * factors[difficulty], world.getBonus());
            }
            return null;
        }
    }

    @Test
    public void bonusGrowsWithDifficulty() throws Exception {
        Emulator.run(Bonus.class);
    }
}
