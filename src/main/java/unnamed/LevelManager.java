/*
 * Runs one level of a tile-based top-down action game on a MIDP GameCanvas. It builds a level in
 * ten progress-reported steps. It keeps the player, seven weapons that survive level changes, and
 * per-level pools of enemies, triggers, doors, objects, projectiles, explosions and pickups, and
 * steps them all once per frame from update(). The public set/place methods fill the per-level
 * arrays, and the enemies array must be set before any trigger addressed with the enemies.length
 * offset is used. In each frame the manager reads keys, moves the player, resolves one pressed
 * trigger, advances explosions, resolves melee and projectile hits, runs enemies, and animates
 * objects and pickups; paint() then draws the layers below a HUD band. Level-to-level progress
 * travels in a SpawnInfo snapshot that nextLevel saves and restoreState reads back.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The LevelManager holds the objects of the current level (player, enemies,
 * pickups, triggers, weapons, projectiles, effects, doors and objects),
 * loads and releases levels, updates them each frame and paints the HUD.
 */
public final class LevelManager
{
    /**
     * Owning view; it supplies layers, key states, on-screen tests, tile sizes and the game state,
     * and it is set to null after an out-of-memory failure in nextLevel.
     */
    private GameView screen;
    /**
     * Loader for the level being built; it is non-null only while loadLevel runs, and it is
     * released at the end of that method.
     */
    private LevelLoader level;

    public PlayerSprite player;
    /**
     * Enemies of the level; enemy i is paired with spawn trigger triggers[i], and the array length
     * is the offset at which the level's other triggers start.
     */
    public Enemy[] enemies;
    public FrameSprite[] pickups;
    /**
     * Trigger table: the first enemies.length entries are enemy spawn triggers, and the rest are
     * addressed as value + enemies.length by the message, link and pressure-plate kinds.
     */
    public Button[] triggers;
    /**
     * One weapon per weapon index, created once by initWeapons and kept across levels; only the
     * one at player.currentIndex is shown.
     */
    public EnemySprite[] weapons;
    /**
     * Shot pool; a free slot is any invisible entry, and kind 0 marks shots fired by enemies at
     * the player.
     */
    public EnemySprite2[] projectiles;
    public Sprite[] effects;
    public ToggleSprite[] doors;
    public ActorSprite[] objects;

    /**
     * Key bitmask read from the view in readInput.
     */
    private int keyStates;
    /**
     * Player movement for this frame in pixels; update resets it to 0, and readInput sets it to -4
     * or 4.
     */
    private int moveX;
    private int moveY;


    /**
     * Current level; its file is read from /levels/level<n>.txt.
     */
    public int levelNumber;
    /**
     * Highest playable level; advancing past it ends the game.
     */
    private int maxLevel = 11;

    /**
     * Enemy index locked by the last homing shot, or -1 when there is none; it is cleared when
     * that enemy dies.
     */
    private int targetIndex;

    /**
     * Text shown on the terminal screen by a kind 2 trigger.
     */
    public LevelState triggerMessage;
    /**
     * Mission summary text; it is loaded for each level and replaced by kind 13 triggers.
     */
    public LevelState missionText;

    /**
     * Item ids for the summary screen, filtered by getSummaryLines.
     */
    private Vector summaryLines;

    private Random random;

    /**
     * Shot direction: 1 up, 2 right, 3 down, 4 left as set when a projectile is fired, and -1
     * after firing a weapon of any kind other than 1.
     */
    public int facing;

    /**
     * Path data for the level; pathNodes holds waypoints in tile units, and getPathX and getPathY
     * convert them to pixel centres.
     */
    public int[][] paths;
    private PathNode2[] pathNodes;

    /**
     * Copied from the repeat flag of the last kind 1 trigger; getSummaryLines returns the items
     * only while this is true.
     */
    private boolean hasItem;

    /**
     * Last value computed by getBonus.
     */
    private int bonus;

    /**
     * Sum of collected pickup values; a new game sets it from its caller, and getBonus uses it.
     */
    private int pickupTotal;
    /**
     * Indexes of the visible dropped pickups, oldest first, so the oldest can be recycled when all
     * ten are in use.
     */
    private int[] pickupIndexes = new int[0];

    /**
     * Input gate counter; it is set back to 0 after every read.
     */
    private int triggerTicks;

    /**
     * Frames that a type 1 object has been held on a pressure plate; all kind 9 triggers share
     * this one counter.
     */
    private int doorTimer = 0;

    private static String hudText = "";

    /**
     * Height of the HUD band at the top of the screen, at least 15 pixels; the layers are painted
     * below it.
     */
    private static int hudHeight = Math.max(15,
            GameView.defaultFontHeight);

    /**
     * Screen width and its half are refreshed on each paint; a full HUD bar is halfWidth pixels
     * wide.
     */
    private static int screenWidth;
    /**
     * Inset of both HUD bars from the top-left corner.
     */
    private static int hudLeft = 8;
    private static int hudTop = 2;

    private static int halfWidth;

    /**
     * Height of each HUD bar in pixels.
     */
    private static int barHeight = 4;

    /**
     * Filled widths of the energy and shield bars, recomputed on each paint.
     */
    private static int healthBarWidth;
    private static int ammoBarWidth;

    public LevelManager(GameView screen)
    {
        this.screen = screen;
        // The width is read here and again on every paint, so a later size change is still picked
        // up.
        screenWidth = this.screen.getWidth();

        random = new Random();
        // Only the seven weapon slots are reserved here; the weapons themselves are built during
        // the first loadLevel.
        weapons = new EnemySprite[7];
    }

    private void loadLevel(String levelPath)
    {
        // Builds a level in ten fixed steps, reporting progress, collecting garbage and repainting
        // after each step. The order matters: the loader must exist before tiles and entities are
        // read, initWeapons needs the player, and placeEntities runs last after the layers are
        // built. GameSprites is cleared only at the end, after every step that reads its images
        // has run.
        int i;
        PegasusMidlet.getInstance().setProgress(0);

        for (i = 0; i < 10; i++)
        {
            switch (i)
            {
            case 0:
                PegasusMidlet.getInstance().setStatusText("init level");
                // The old loader is dropped before the new one is built, so it can be collected
                // first.
                level = null;
                level = new LevelLoader(levelPath);
                break;

            case 1:
                PegasusMidlet.getInstance().setStatusText("init map");
                level.loadTileLayers();
                break;

            case 2:
                PegasusMidlet.getInstance().setStatusText("init weapons");
                // initWeapons reads player.currentIndex, so the player must already exist when
                // this step runs.
                initWeapons();
                break;

            case 3:
                PegasusMidlet.getInstance().setStatusText("init sprites");
                level.loadEntities();
                break;

            case 4:
                PegasusMidlet.getInstance().setStatusText("init local sprites");
                initSprites();
                break;

            case 5:
                PegasusMidlet.getInstance().setStatusText("init variables");
                resetCounters();
                break;

            case 6:
                PegasusMidlet.getInstance().setStatusText("get mission summary");
                missionText = LevelLoader.loadText("mission summary");
                summaryLines = level.getAvailableItems();
                break;

            case 7:
                PegasusMidlet.getInstance().setStatusText("init paths");
                paths = LevelLoader.loadPathInfo();
                pathNodes = level.getWaypoints();
                break;

            case 8:
                PegasusMidlet.getInstance().setStatusText("init layers");
                screen.buildLayers();
                break;

            case 9:
                PegasusMidlet.getInstance().setStatusText("init sprite props");
                level.placeEntities();

                PegasusMidlet.getInstance().setStatusText("");
                // The last step repaints with the status text cleared, in addition to the repaint
                // that follows the switch.
                screen.refresh(i);
                break;
            } // end case

            PegasusMidlet.getInstance().setProgress(i);
            // Collecting after each step keeps peak memory lower on small heaps.
            Runtime.getRuntime().gc();

            screen.refresh(i);
        } // end for i

        // The loader and the shared sprite images are needed only while building, so both are
        // released once the level exists.
        level.release();
        level = null;
        GameSprites.clearSprites();
    }

    public final void nextLevel()
    {
        try
        {
            // Advances one level. For example, at level 11 the number becomes 12, which is above
            // maxLevel, so the game-over state is set instead. Because the snapshot is saved after
            // the increment, it records the level about to start.
            levelNumber = levelNumber + 1;
            String levelPath = "/levels/level" + levelNumber + ".txt";

            if (levelNumber <= maxLevel)
            {
                unloadLevel();
                PegasusMidlet.getInstance().saveLevel(saveState());

                loadLevel(levelPath);

                screen.setState( GameView.STATE_LEVEL_INTRO);
                // Pickup history from the previous level is cleared only after the new level has
                // loaded.
                pickupIndexes = new int[0];
            }
            else
            {
                screen.setState( GameView.STATE_GAME_OVER);
            }
        }
        catch (OutOfMemoryError e)
        {
            // Counts memory failures; from the second one on, an error is shown.
            PegasusMidlet.getInstance().setMemErrorCount(PegasusMidlet.getInstance().getMemErrorCount() + 1);
            if (PegasusMidlet.getInstance().getMemErrorCount() >= 2)
            {
                PegasusMidlet.getInstance().showError("2 mem errors");
            }

            // Drops every reference this manager holds, including the view, then collects and
            // starts the worker.
            level = null;
            GameSprites.clearSprites();
            screen = null;

            triggerMessage = null;
            doors = null;
            enemies = null;
            effects = null;
            missionText = null;
            objects = null;
            paths = null;
            pickups = null;
            player = null;
            summaryLines = null;
            triggers = null;
            pathNodes = null;
            weapons = null;

            Runtime.getRuntime().gc(); //garbage collect
            PegasusMidlet.getInstance().startWorker();
        }
        catch (Exception e)
        {
            // Any other failure is shown and reported, and the current state is kept.
            PegasusMidlet.getInstance().showError("exception: load next level: " + e);
            PegasusMidlet.getInstance().reportFailure();
        }
    }

    private void unloadLevel()
    {
        // Releases per-level state only; the player, weapons, paths and texts stay, and
        // pickupIndexes is not reset here.
        screen.clearLayers();
        enemies = null;
        triggers = null;
        doors = null;
        projectiles = null;
        effects = null;
        objects = null;
        pickups = null;
        level = null;

        Runtime.getRuntime().gc(); //garbage collect
    }

    public final boolean startNewGame(int levelNumber, int cumulative)
    {
        // Returns true only when loading, player placement and the switch to the intro all
        // succeed. An OutOfMemoryError moves the view to the error state, and any other exception
        // is reported; both return false.
        boolean success;
        try
        {
            // Registers this manager with the view before anything is loaded.
            screen.world = this;
            // The player must exist before loadLevel, because initWeapons reads its current
            // weapon.
            ensurePlayer();
            this.pickupTotal = cumulative;

            // Level state is unloaded only when a game is already running.
            if (PegasusMidlet.getInstance().isPlaying())
            {
                unloadLevel();
            }

            this.levelNumber = levelNumber;
            String levelPath = "/levels/level" + levelNumber + ".txt";
            loadLevel(levelPath);
            // placePlayer runs after the load because the weapons exist only from that point.
            placePlayer();

            // load player's weapons
            screen.createComputerScreen(weapons);
            screen.setState( GameView.STATE_LEVEL_INTRO);

            PegasusMidlet.getInstance().getSoundManager().startMusic();
            success = true;
        }
        catch (OutOfMemoryError e)
        {
            screen.setState(GameView.STATE_ERROR);
            success = false;
        }
        catch (Exception err)
        {
            PegasusMidlet.getInstance().showError("Exception: newGame:: " + err);
            PegasusMidlet.getInstance().reportFailure();
            success = false;
        }

        return success;
    }

    /**
     * Creates player instance
     */
    private void ensurePlayer()
    {
        // The player is created once and reused across levels and new games.
        if (player == null)
        {
            player = new PlayerSprite(
                GameSprites.playerSprite.image,
                GameSprites.playerSprite.frameWidth,
                GameSprites.playerSprite.frameHeight);
        }
    }

    /**
     * Resets the player for a new game
     */
    private void placePlayer()
    {
        player.setVisible(true);
        // Full energy is 100, which is also the scale of the HUD energy bar.
        player.energy = 100;
        player.setShieldActive(false);
        player.clearCollected();

        // Weapon 1 becomes the collected and selected starting weapon.
        player.markCollected(1);
        player.selectPanel(weapons, 1);

        // Moves weapon 1 onto the player's position with zero movement.
        weapons[1].update(player.getX(), player.getY(), 0, 0);

        player.score = 0;
    }

    /**
     * Creates the weapons once and shows only the player's current one
     */
    private void initWeapons()
    {
        // The weapons are built on the first call only; slot 0 being set stands for all seven.
        if (weapons[0] == null)
        {
            weapons[0] = new EnemySprite(this, 0);
            weapons[1] = new EnemySprite(this, 1);
            weapons[2] = new EnemySprite(this, 2);
            weapons[3] = new EnemySprite(this, 3);
            weapons[4] = new EnemySprite(this, 4);
            weapons[5] = new EnemySprite(this, 5);
            weapons[6] = new EnemySprite(this, 6);
        }

        // Hides every weapon except the player's current one.
        for (int j = 0; j < weapons.length; j++)
        {
            if (player.currentIndex == j)
            {
                weapons[j].setVisible(true);
            }
            else
            {
                weapons[j].setVisible(false);
            }
        }
    }

    /**
     * Creates the explosion, projectile and pickup sprites
     */
    private void initSprites()
    {
        // explosions
        effects = new Sprite[5];
        // Fixed pools: 5 explosions, 20 shots and 10 pickups, all hidden, so each starts free.
        for (int i = 0; i < effects.length; i++)
        {
            effects[i] = new Sprite(
                GameSprites.explosionSprite.image,
                GameSprites.explosionSprite.frameWidth,
                GameSprites.explosionSprite.frameHeight);

            effects[i].setVisible(false);
        }

        // bullets
        projectiles = new EnemySprite2[20];
        for (int i = 0; i < projectiles.length; i++)
        {
            projectiles[i] = new EnemySprite2(
                GameSprites.bulletSprite.image,
                GameSprites.bulletSprite.frameWidth,
                GameSprites.bulletSprite.frameHeight,
                screen);
            projectiles[i].setVisible(false);
        }

        // power cells
        pickups = new FrameSprite[10];
        for (int i = 0; i < pickups.length; i++)
        {
            pickups[i] = new FrameSprite(
                GameSprites.powerCellSprite.image,
                GameSprites.powerCellSprite.frameWidth,
                GameSprites.powerCellSprite.frameHeight);

            pickups[i].setVisible(false);
        }
    }

    private void resetCounters()
    {
        // A level starts with no homing target.
        targetIndex = -1;
    }

    private SpawnInfo saveState()
    {
        // Snapshot of the state that carries between levels, stored through the midlet.
        SpawnInfo spawnInfo = new SpawnInfo();
        spawnInfo.levelNumber = levelNumber;
        spawnInfo.energy = player.energy;
        spawnInfo.score = player.score;
        spawnInfo.shieldActive = player.shieldActive;
        spawnInfo.shield = player.shield;
        spawnInfo.weaponIndex = player.currentIndex;
        spawnInfo.collected = player.collected;
        spawnInfo.difficulty = PegasusMidlet.getInstance().getDifficulty();
        spawnInfo.pickupTotal = pickupTotal;
        return spawnInfo;
    }

    public final void restoreState()
    {
        // Restarts from the saved snapshot. The level is clamped to maxLevel, so a saved 12 loads
        // level 11, and the difficulty is set before the level loads.
        SpawnInfo spawnInfo = PegasusMidlet.getInstance().loadLevel();
        int levelNumber = Math.min(spawnInfo.levelNumber, maxLevel);
        PegasusMidlet.getInstance().setDifficulty(spawnInfo.difficulty);
        int cumulative = spawnInfo.pickupTotal + spawnInfo.score;
        boolean success = startNewGame(levelNumber, cumulative);

        // On success, the saved player fields replace the defaults set by placePlayer, and
        // pickupTotal ends at the saved value rather than the sum passed to startNewGame.
        if (success)
        {
            player.energy = spawnInfo.energy;
            player.setShieldActive(spawnInfo.shieldActive);
            player.score = spawnInfo.score;
            player.shield = spawnInfo.shield;
            player.collected = spawnInfo.collected;
            player.selectPanel(weapons, spawnInfo.weaponIndex);
            pickupTotal = spawnInfo.pickupTotal;
        }
    }

    /**
     * Primary update method
     */
    public final void update()
    {
        // Movement is cleared each frame, so the player stays still when no key is held.
        moveX = 0;
        moveY = 0;

        // triggerTicks is reset to 0 after each read and changed nowhere else, so this test passes
        // on every call and input is read every frame.
        if (++triggerTicks > 0)
        {
            readInput();
            triggerTicks = 0;
        }

        // Order matters: the player moves first, triggers and hits are resolved next, and enemies
        // run last, so a death caused by this frame's damage is handled in the same frame.
        movePlayer();

        updateTriggers();

        updateEffects();

        checkPlayerHits();
        updateProjectiles();

        updateEnemies();

        // Objects of types 0, 1, 3, 5, 6, 7 and 8 advance their pattern only while on screen;
        // objects of any other type never advance here.
        for (int i = 0; i < (objects.length); i++)
        {
            if (objects[i].type == 1 ||
                objects[i].type == 8 ||
                objects[i].type == 0 ||
                objects[i].type == 5 ||
                objects[i].type == 6 ||
                objects[i].type == 3 ||
                objects[i].type == 7)
            {   // standard pattern cycle
                if (screen.isOnScreen(objects[i]))
                {
                    objects[i].advance();
                }
            }
        }

        // Only visible pickups animate.
        for (int i = 0; i < pickups.length; i++)
        {
            if (pickups[i].isVisible())
            {
                pickups[i].nextFrame();
            }
        }

        // Checked after all damage is applied: at 0 energy or below, the player and the current
        // weapon are hidden, the music stops and the game is over.
        if (player.energy <= 0)
        {
            player.setVisible(false);
            int w = player.currentIndex;
            weapons[w].setVisible(false);
            PegasusMidlet.getInstance().getSoundManager().stopMusic();
            screen.setState( GameView.STATE_GAME_OVER);
        }
    }

    private void updateTriggers()
    {
        // Handles at most one pressed trigger per frame: the first pressed one in array order runs
        // its kind, and the method returns. Later triggers wait for a following frame, and the
        // plate-release check at the bottom runs only for triggers before the pressed one.
        for (int i = 0; i < triggers.length; i++)
        {
            if (triggers[i].pressed)
            {
                switch (triggers[i].kind)
                {
                case 1:
                    triggers[i].setPressed(false);

                    // Kind 1 opens terminal screen 100, and its repeat flag decides whether
                    // getSummaryLines offers items.
                    hasItem = triggers[i].repeat;

                    screen.setState( GameView.STATE_TERMINAL);
                    screen.showComputerScreen(100);
                    break;

                case 2:
                    triggers[i].setPressed(false);

                    screen.setState( GameView.STATE_TERMINAL);
                    // retrieve and display the message
                    triggerMessage = triggers[i].listener;

                    // Kind 2 shows its own loaded message on terminal screen 107.
                    screen.showComputerScreen(107);
                    break;

                case 3:
                    // Kind 3 spawns an enemy. It stays pressed until enemies[i].timeStamp
                    // milliseconds have passed since the press, then shows enemy i. For example,
                    // spawnInterval 2000 in spawnEnemy delays the enemy by 2 seconds. This relies
                    // on trigger i pairing with enemy i.
                    long time = System.currentTimeMillis() - triggers[i].pressTime;
                    if (time >= enemies[i].timeStamp)
                    {
                        triggers[i].disable();
                        triggers[i].setPressed(false);
                        enemies[i].show();
                    }
                    break;

                case 4:
                    // Kind 4 sets only the next-level state; nextLevel then decides between the
                    // next level and game over.
                    if (levelNumber <= maxLevel)
                    {
                        screen.setState( GameView.STATE_NEXT_LEVEL);
                    }

                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    break;

                case 5:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    // Kind 5 indexes the trigger table directly, without the enemies.length offset
                    // that kinds 6 and 7 use.
                    triggers[triggers[i].value].enable();
                    break;

                case 6:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    // Kind 6 enables and kind 7 disables a trigger past the spawn triggers. For
                    // example, with 4 enemies and value 2, the target is triggers[6].
                    triggers[triggers[i].value + enemies.length].enable();
                    break;

                case 7:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    triggers[triggers[i].value + enemies.length].disable();
                    break;

                case 8:    // timed door switch
                    // Kind 8 toggles door value once timeout milliseconds have passed since the
                    // press.
                    time = System.currentTimeMillis() - triggers[i].pressTime;

                    if (time >= triggers[i].timeout)
                    {
                        triggers[i].disable();
                        triggers[i].setPressed(false);

                        if (doors[triggers[i].value].on)
                        {
                            doors[triggers[i].value].turnOff();
                        }
                        else
                        {
                            doors[triggers[i].value].turnOn();
                        }
                    }
                    break;

                case 9:    // pressure plate
                    // The plate is cleared every frame, so it is counted only in frames where it
                    // is pressed again.
                    triggers[i].setPressed(false);

                    if (objects[triggers[i].value].type == 1)
                    {
                        if (!objects[triggers[i].value].holding)
                        {
                            // hold door open
                            objects[triggers[i].value].setHolding(true);
                        }

                        // With a timeout of 30, the plate fires on the 31st counted frame. The
                        // counter is shared by all plates, so two plates held together advance the
                        // same count.
                        doorTimer++;
                        if (doorTimer > triggers[i].timeout)
                        {
                            triggers[i].disable();
                            objects[triggers[i].value].toggleFrames();

                            doorTimer = 0;
                            // The linked triggers are set to pressed, and they run on later
                            // frames, because each frame handles only one trigger.
                            int[] linked = triggers[i].values;
                            for (int j = 0; j < linked.length; j++)
                            {
                                // activate the linked triggers
                                triggers[linked[j] + enemies.length].enable();
                                triggers[linked[j] + enemies.length].setPressed(true);
                            }

                            // The explosion is skipped for objects flagged alternate.
                            if (!objects[triggers[i].value].alternate)
                            {
                                showExplosionOn(objects[triggers[i].value]);
                            }
                        }
                    }
                    else
                    {   // toggle the door
                        // Objects of any type other than 1 toggle at once, and the plate is
                        // disabled.
                        triggers[i].disable();
                        objects[triggers[i].value].toggleFrames();
                    }
                    break;

                case 10:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    // Kind 10 resets the move rate of enemy value.
                    enemies[triggers[i].value].resetMoveRate();
                    break;

                case 11:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    // Kind 11 sets health to 0 on active enemies of types 0 to 4, 7 and 8, and
                    // updateEnemies then removes them; types 5 and 6 are spared here and lose 200
                    // health from kind 12 instead.
                    for (int j = 0; j < enemies.length; j++)
                    {
                        if (enemies[j].active && (
                            enemies[j].type == 0 ||
                            enemies[j].type == 1 ||
                            enemies[j].type == 3 ||
                            enemies[j].type == 4 ||
                            enemies[j].type == 2 ||
                            enemies[j].type == 7 ||
                            enemies[j].type == 8))
                        {
                            enemies[j].health = 0;
                        }
                    }
                    break;

                case 12:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    for (int j = 0; j < enemies.length; j++)
                    {
                        if (enemies[j].active && (enemies[j].type == 5 ||
                            enemies[j].type == 6))
                        {
                            enemies[j].adjustHealth(-200);
                        }
                    }
                    break;

                case 13:
                    triggers[i].disable();
                    triggers[i].setPressed(false);
                    // Kind 13 replaces the mission text with the trigger's own message.
                    missionText = triggers[i].listener;
                    break;

                case 14:    // fires once all linked triggers were pressed
                {
                    // Kind 14 fires only when every linked trigger reports justPressed. An empty
                    // link list gives 0 == 0, so it fires at once.
                    int pressedCount = 0;
                    int[] linked = triggers[i].values;
                    triggers[i].setPressed(false);
                    for (int j = 0; j < linked.length; j++)
                    {
                        if (triggers[linked[j] + enemies.length].justPressed)
                        {
                            pressedCount++;
                        }
                    }

                    if (pressedCount == linked.length)
                    {
                        triggers[triggers[i].value + enemies.length].enable();
                        triggers[i].disable();
                    }
                    break;
                }

                case 15:
                    triggers[i].setPressed(false);
                    
                    // Kind 15 waits until enemy value is no longer active, then presses its linked
                    // triggers and disables itself.
                    if (!(enemies[triggers[i].value].active))
                    {
                        int[] linked = triggers[i].values;
                        for (int j = 0; j < linked.length; j++)
                        {
                            // activate the linked triggers
                            triggers[linked[j] + enemies.length].enable();
                            triggers[linked[j] + enemies.length].setPressed(true);
                        }
                        triggers[i].disable();
                    }
                    break;

                default:
                    break;
                }

                // Returning here stops the scan after the first pressed trigger.
                return;
            }
        
            // A plate that is not pressed lets its type 1 object go once the object has not moved.
            if (triggers[i].kind == 9 && 
                objects[triggers[i].value].holding &&
                !objects[triggers[i].value].moved)
            {
                objects[triggers[i].value].setHolding(false);
            }
        }
    }

    private void updateEffects()
    {
        for (int i = 0; i < effects.length; i++)
        {
            if (effects[i].isVisible())
            {
                // Frames 0 to 2 advance, and the update that finds frame 3 hides the sprite, so an
                // explosion shows frames 0 to 3.
                if (effects[i].getFrame() < 3)
                {
                    effects[i].nextFrame();
                }
                // hide the explosion on the last frame
                else
                {
                    effects[i].setVisible(false);
                }
            }
        }
    }

    private void checkPlayerHits()
    {
        // Melee applies only to weapons of kind 0, and only while the swing animates. Every active
        // enemy overlapping the weapon takes its damage in the same frame, and paused is set on a
        // hit.
        int w = player.currentIndex;
        if (weapons[w].kind == 0)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i].active)
                {
                    if (weapons[w].isAnimating())
                    {
                        if (weapons[w].collidesWith(enemies[i], false))
                        {
                            PegasusMidlet.getInstance().getSoundManager().playShotTone();
                            enemies[i].adjustHealth(-weapons[w].damage);
                            
                            weapons[w].paused = true;
                        }
                    }
                }
            }
        }
    }

    private void updateProjectiles()
    {
        for (int i = 0; i < projectiles.length; i++)
        {
            if (projectiles[i].isVisible())
            {
                // kind 0 shots are checked against the player; spent shots only fly on
                if (projectiles[i].kind == 0 || !projectiles[i].alive)
                {
                    projectiles[i].nextFrame();
                    if (projectiles[i].alive && projectiles[i].collidesWith(player, false))
                    {
                        // Hit roll: a shot with accuracy 70 hits when the roll is below 70, and
                        // accuracy 100 always hits. A miss keeps the shot flying but marks it
                        // harmless.
                        if (Math.abs(random.nextInt()) % 100 < projectiles[i].accuracy)
                        {
                            player.takeDamage(projectiles[i].damage);
                            projectiles[i].setVisible(false);
                            
                            PegasusMidlet.getInstance().getSoundManager().playEnemyAttackTone();
                        }
                        else
                        {
                            // missed; the shot no longer hurts
                            projectiles[i].alive = false;
                        }
                    }
                }
                else
                {
                    // Live player shots are tested against every active enemy.
                    for (int k = 0; k < enemies.length; k++)
                    {
                        if (enemies[k].active)
                        {
                            if (projectiles[i].collidesWith(enemies[k], false))
                            {
                                // deal damage to enemy
                                if (Math.abs(random.nextInt()) % 100 < projectiles[i].accuracy)
                                {
                                    enemies[k].adjustHealth(-projectiles[i].damage);
                                    projectiles[i].setVisible(false);
                                }
                                else
                                {
                                    // missed; the shot no longer hurts
                                    projectiles[i].alive = false;
                                }
                            }
                        }
                    }
                }
                // Each visible shot moves after its collision tests.
                projectiles[i].update();
            }
        }
    }

    /**
     * Executes enemy logic including motion, AI, and damage
     */
    private void updateEnemies()
    {
        // Enemies act only while they are on screen and have health left. Category 0 deals contact
        // damage when hitActor is set, and category 1 fires a kind 0 shot at the player when not
        // cooling down; both then start a cooldown.
        for (int i = 0; i < enemies.length; i++)
        {
            if (enemies[i].active)
            {
                enemies[i].update();

                if (screen.isOnScreen(enemies[i]) && enemies[i].health > 0)
                {
                    if (enemies[i].category == 0)
                    {
                        if (enemies[i].hitActor)
                        {
                            PegasusMidlet.getInstance().getSoundManager().playEnemyAttackTone();
                            player.takeDamage(enemies[i].damage);

                            enemies[i].startCooldown();
                        }
                    }
                    else if (enemies[i].category == 1)
                    {
                        if (!enemies[i].isCoolingDown())
                        {
                            // fire projectile at player
                            spawnProjectile(enemies[i], player,
                                0,
                                enemies[i].shotSpeed, enemies[i].damage, enemies[i].accuracy);

                            enemies[i].startCooldown();
                        }
                    }
                }
            }

            // Death handling runs for enemies that are still active with no health, including
            // those off screen.
            if (enemies[i].health <= 0 && enemies[i].active)
            {
                if (enemies[i].type != 2 &&
                    enemies[i].type != 8)
                {
                    // Type 9 stays until its death animation reaches the last frame; with a
                    // sequence of 6 frames, it is hidden at frame 5.
                    if (enemies[i].type == 9)
                    {
                        // hide once the death animation has finished
                        if (enemies[i].getFrame() == enemies[i].getFrameSequenceLength() - 1)
                        {
                            enemies[i].setVisible(false);
                            enemies[i].hide();
                        }
                    }
                    else
                    {
                        enemies[i].setVisible(false);
                        enemies[i].hide();
                        showExplosionOn(enemies[i]);
                    }
                }
                else
                {
                    // Types 2 and 8 switch to frame 2 and are hidden without calling
                    // setVisible(false), so they keep showing that frame, and they drop no pickup.
                    enemies[i].setFrameSequence(new int[] { 2 });
                    enemies[i].hide();
                    showExplosionOn(enemies[i]);
                }

                // drop a pickup where the enemy was, once it is gone
                if (enemies[i].type != 2 &&
                    enemies[i].type != 8 && !enemies[i].active)
                {
                    // A pickup drops only once the enemy is no longer active. The first invisible
                    // pickup is used; if all ten are visible, the oldest is hidden and the search
                    // restarts from 0, which then finds it.
                    boolean placed = false;
                    int j = 0;
                    while (!placed)
                    {   // find a free pickup
                        if (!pickups[j].isVisible())
                        {
                            pickups[j].variant = enemies[i].coinValue;
                            // The pickup is centred on the enemy: an enemy at x 100 with width 24
                            // and a pickup with width 8 gives x 108.
                            pickups[j].setPosition(
                                enemies[i].getX() +
                                (enemies[i].getWidth() - pickups[j].getWidth()) / 2,
                                enemies[i].getY() +
                                (enemies[i].getHeight() - pickups[j].getHeight()) / 2);

                            pickups[j].setVisible(true);
                            placed = true;
                            // Recording the drop order lets the oldest pickup be recycled first.
                            pickupIndexes = GeneralUtils.append(pickupIndexes, j);
                        }
                        else
                        {
                            j++;
                        }

                        // all pickups in use: reuse the oldest one
                        if (j == pickups.length)
                        {
                            pickups[pickupIndexes[0]].setVisible(false);
                            pickupIndexes = GeneralUtils.removeAt(pickupIndexes,0);
                            
                            j = 0;
                        }
                    }
                }

                // A dead enemy can no longer be the homing target.
                if (i == targetIndex)
                {
                    targetIndex = -1;
                }
            }

        } // end for (enemies of this level)
    }

    /**
     * Handles input from player regarding directional pad and weapons buttons
     */
    private void readInput()
    {
        // Left wins over right, and up wins over down; holding one key from each pair moves
        // diagonally, 4 pixels on each axis.
        keyStates = screen.getKeyStates();
        int currentWeapon = player.currentIndex;

        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
        {
            moveX = -4;
        }
        else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
        {
            moveX = 4;
        }

        if ((keyStates & GameCanvas.UP_PRESSED) != 0)
        {
            moveY = -4;
        }
        else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
        {
            moveY = 4;
        }

        // Fire or a held select key shoots when the weapon is not on cooldown; markShot is called
        // even while the weapon is still animating.
        if (((keyStates & GameCanvas.FIRE_PRESSED) != 0 || screen.selectHeld) &&
            !weapons[currentWeapon].isOnCooldown())
        {
            weapons[currentWeapon].markShot();

            if (!weapons[currentWeapon].animating)
            {
                weapons[currentWeapon].trigger();
                weapons[currentWeapon].paused = false;

                if (weapons[currentWeapon].kind == 1)
                {    // homing missile
                    // The distance returned is squared and measured between top-left corners, so
                    // 900 means within 30 pixels. For example, dx 20 and dy 15 give 625, which
                    // fires with accuracy 100.
                    int[] result = findNearestEnemy();
                    targetIndex = result[0];
                    
                    if (targetIndex != -1)
                    {
                        // fire at nearest target
                        int distance = result[1], accuracy;
                        if (distance <= 900)
                        {
                            accuracy = 100;
                        }
                        else
                        {
                            accuracy = weapons[currentWeapon].accuracy;
                        }

                        spawnProjectile(player, enemies[targetIndex],
                            currentWeapon,
                            weapons[currentWeapon].range,
                            weapons[currentWeapon].damage,
                            accuracy);
                        PegasusMidlet.getInstance().getSoundManager().playSound(1);
                    }
                    else
                    {    // no enemy target
                        // With no enemy on screen, the missile flies straight in the player's
                        // direction.
                        fireInFacing(currentWeapon,
                            weapons[currentWeapon].range,
                            weapons[currentWeapon].damage);
                        PegasusMidlet.getInstance().getSoundManager().playSound(1);
                    }
                }
                else
                {
                    // Other weapon kinds spawn no shot; kind 0 hits are resolved in
                    // checkPlayerHits.
                    facing = -1;
                    PegasusMidlet.getInstance().getSoundManager().playSound(1);
                }
            } // end if (not fired already)
        }
    }

    /**
     * Responds to player input relating to moving the character
     */
    private void movePlayer()
    {
        // animateMove runs even at zero movement. Collision movement and pickup collection run
        // only when the player moves, so a pickup under a standing player is taken only on the
        // next move.
        int w = player.currentIndex;

        player.animateMove(moveX, moveY);

        if (moveX != 0 || moveY != 0)
        {
            player.moveWithCollision(moveX, moveY, false);
            collectPickups();
        }

        // keep the current weapon with the player
        weapons[w].update(player.getX(), player.getY(), moveX, moveY);
    }

    private void spawnProjectile(Sprite launcher, Sprite target,
        int kind, int speed, int damage, int accuracy)
    {
        // Uses the first free shot; when all 20 are in flight, nothing is fired.
        for (int j = 0; j < projectiles.length; j++)
        {
            if (!projectiles[j].isVisible())
            {    // first free projectile
                projectiles[j].setKind(kind);
                
                // The shot starts centred horizontally on the launcher and 8 pixels above its
                // vertical centre.
                projectiles[j].setPosition(launcher.getX() +
                    (launcher.getWidth() - projectiles[j].getWidth()) / 2,
                    launcher.getY() + (launcher.getHeight() / 2) - 8);
                
                // Shots stop against the view's tile overlay.
                projectiles[j].wallLayer = screen.tileOverlay;
                projectiles[j].setVelocity(aimOffset(launcher, target, speed));
                projectiles[j].damage = damage;
                projectiles[j].accuracy = accuracy;
                projectiles[j].setVisible(true);
                projectiles[j].alive = true;

                // For the player, facing follows the larger velocity axis: velocity (3, -5) has
                // the larger vertical part, which is negative, so facing is 1 (up).
                if (launcher.equals(player))
                {
                    if (Math.abs(projectiles[j].velocityX) >= Math.abs(projectiles[j].velocityY))
                    {
                        facing = (projectiles[j].velocityX > 0) ? 2 : 4;
                    }
                    else
                    {
                        facing = (projectiles[j].velocityY > 0) ? 3 : 1;
                    }
                }

                break;
            }
        }
    }

    private void fireInFacing(int kind, int speed, int damage)
    {
        // Same spawn as spawnProjectile, but the speed is laid along the player's direction.
        // Direction 0 counts as left, and speed 6 facing 2 gives velocity (6, 0).
        for (int i = 0; i < projectiles.length; i++)
        {
            if (!projectiles[i].isVisible())
            {    // first free projectile
                projectiles[i].setKind(kind);

                projectiles[i].setPosition(player.getX() +
                    (player.getWidth() - projectiles[i].getWidth()) / 2,
                    player.getY() + (player.getHeight() / 2) - 8);

                projectiles[i].wallLayer = screen.tileOverlay;
                facing = player.direction;
                if (facing == 1)
                {
                    projectiles[i].velocityX = 0;
                    projectiles[i].velocityY = -speed;
                }
                else if (facing == 2)
                {
                    projectiles[i].velocityX = speed;
                    projectiles[i].velocityY = 0;
                }
                else if (facing == 3)
                {
                    projectiles[i].velocityX = 0;
                    projectiles[i].velocityY = speed;
                }
                else if (facing == 4 || facing == 0)
                {
                    projectiles[i].velocityX = -speed;
                    projectiles[i].velocityY = 0;
                }

                projectiles[i].damage = damage;
                // with no target, the hit chance is the weapon's own, as for a far target
                projectiles[i].accuracy = weapons[player.currentIndex].accuracy;
                projectiles[i].setVisible(true);
                projectiles[i].alive = true;

                break;
            }
        }
    }

    private void showExplosionOn(Sprite s)
    {
        // Centres an explosion on the sprite's bounds.
        spawnExplosion(s.getX(), s.getY(), s.getWidth(), s.getHeight());
    }

    // centers the first free explosion sprite on the given area and starts it
    private void spawnExplosion(int xpos, int ypos, int w, int h)
    {
        // When all five explosions are in use, none is shown.
        for (int i = 0; i < effects.length; i++)
        {
            if (!effects[i].isVisible())
            {
                effects[i].setFrame(0);
                effects[i].setPosition(
                    xpos + ((w - effects[i].getWidth()) / 2),
                    ypos + ((h - effects[i].getHeight()) / 2));

                effects[i].setVisible(true);
                break;
            }
        }
    }

    private void collectPickups()
    {
        // Each collected pickup adds its value to the score and to pickupTotal; removeValue keeps
        // pickupIndexes matching the visible pickups.
        for (int i = 0; i < pickups.length; i++)
        {
            // check for pickup and update hud
            if (pickups[i].isVisible() && player.collidesWith(pickups[i], false))
            {
                pickups[i].setVisible(false);

                player.addScore(pickups[i].variant);
                pickupTotal += pickups[i].variant;
                pickupIndexes = GeneralUtils.removeValue(pickupIndexes, i);
            }
        }
    }

    public final void paint(Graphics g, LayerManager layerMgr)
    {
        // The width is read on each paint, and the layers are drawn shifted down by hudHeight so
        // the black HUD band can cover the top.
        screenWidth = screen.getWidth();
        halfWidth = screenWidth / 2;

        g.setFont(GameView.defaultFont);

        layerMgr.paint(g, 0, hudHeight);

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, hudHeight);

        // The energy bar turns red below 25 energy.
        if (player.energy < 25)
        {
            g.setColor(255, 0, 0);
        }
        else
        {
            g.setColor(0, 230, 0);
        }

        // The bar width scales energy against half the screen: width 176 gives 88 pixels, and
        // energy 50 fills 44 of them.
        healthBarWidth = (halfWidth * player.energy) / 100;
        g.fillRect(hudLeft, hudTop, healthBarWidth, barHeight);

        g.setColor(0, 0, 230);
        ammoBarWidth = (halfWidth * player.shield) / 100;
        // The shield bar sits below the energy bar, at y = 2 * 2 + 4 = 8.
        g.fillRect(hudLeft, (hudTop * 2) + barHeight, ammoBarWidth, barHeight);

        // When consumeChanged reports true, the energy frame is filled red for that paint instead
        // of being outlined.
        if (player.consumeChanged())
        {
            g.setColor(255, 0, 0);
            g.fillRect(hudLeft, hudTop, halfWidth, barHeight);
        }
        else
        {
            g.setColor(255, 255, 255);
            g.drawRect(hudLeft, hudTop, halfWidth, barHeight);
        }

        g.setColor(255, 255, 255);
        g.drawRect(hudLeft, (hudTop * 2) + barHeight, halfWidth, barHeight);

        g.drawImage(GameSprites.healthShieldImage, 2, 0, Graphics.TOP | Graphics.LEFT);

        hudText = null;
        hudText = "E:" + player.score;

        // The score is drawn right-aligned against the screen edge.
        g.drawString(hudText, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
    }

    private static int[] aimOffset(Sprite source, Sprite currentTarget, int movementSpeed)
    {
        // The deltas run between the sprites' centres. A source at x 10 with width 16 and a target
        // at x 50 with width 32 give 40 + 8 = 48, which is 66 minus 18.
        int deltaX = 0;
        int deltaY = 0;

        deltaX = currentTarget.getX() - source.getX() +
((currentTarget.getWidth() - source.getWidth()) / 2);
        deltaY = currentTarget.getY() - source.getY() +
((currentTarget.getHeight() - source.getHeight()) / 2);
        int[] mSpeedComponents = GeneralUtils.vectorComponents(movementSpeed,deltaX,deltaY);
        int offsetX = mSpeedComponents[0];
        int offsetY = mSpeedComponents[1];
        // The axis signs come from the deltas, so the split returned by vectorComponents is used
        // as magnitudes.
        if (deltaX < 0) offsetX *= -1;

        if (deltaY < 0) offsetY *= -1;

        int[] offsets = { offsetX, offsetY };
        return offsets;
    }

    private int[] findNearestEnemy()
    {
        // Returns {index, squared distance} of the nearest active on-screen enemy, measured
        // between top-left corners, or {-1, -1} when there is none.
        int nearestIndex = 0;
        int nearestValue = Integer.MAX_VALUE;
        int[] result;

        result = new int[2];
        for (int i = 0; i < enemies.length; i++)
        {
            int diffX, diffY, value;

            // Inactive or off-screen enemies get the maximum value, so they can never be chosen.
            if (!enemies[i].active || !screen.isOnScreen(enemies[i]))
            {
                value = Integer.MAX_VALUE;
            }
            else
            {
                diffX = enemies[i].getX() - player.getX();
                diffY = enemies[i].getY() - player.getY();
                // squared pixel distance
                value = (diffX * diffX) + (diffY * diffY);
            }

            // The strict comparison keeps the lower index when two enemies are at equal distance.
            if (nearestValue > value)
            {
                nearestIndex = i;
                nearestValue = value;
            }
        }

        result[0] = nearestIndex;
        result[1] = nearestValue;
        if (nearestValue == Integer.MAX_VALUE)   // target doesn't exist!
        {
            result[0] = -1;
            result[1] = -1;
        }

        return result;
    }

    public final void setEnemies(Enemy[] sprites)
    {
        enemies = null;
        // The length of this array sets the offset of every trigger that is not a spawn trigger.
        enemies = sprites;
    }

    public final void setEnemy(int i, Enemy enemy)
    {
        enemies[i] = enemy;
    }

    public final void spawnEnemy(int enemyIndex, int enemyCol, int enemyRow, int triggerCol, int triggerRow, boolean visible, int spawnInterval)
    {
        // Places spawn trigger enemyIndex and its enemy on their tiles, resets the enemy's health
        // and frame, and stores spawnInterval as the millisecond delay that kind 3 waits.
        GameView.placeTileObject(triggerCol, triggerRow, triggers[enemyIndex]);
        screen.placeSprite(enemyCol, enemyRow, enemies[enemyIndex], true);
        enemies[enemyIndex].setVisible(visible);
        
        enemies[enemyIndex].resetHealth();
        enemies[enemyIndex].setFrame(0);
        enemies[enemyIndex].timeStamp = spawnInterval;
    }

    public final void setTriggers(Button[] sprites)
    {
        triggers = null;
        triggers = sprites;
    }

    public final void setTrigger(int i, Button button)
    {
        triggers[i] = button;
    }

    public final void placeMessageTrigger(int index, int triggerCol, int triggerRow, String listenerProperty)
    {
        PegasusMidlet.getInstance().setStatusText("placing triggers");
        // Message triggers are counted after the spawn triggers, so enemies must be set before
        // this call.
        GameView.placeTileObject(triggerCol, triggerRow, triggers[index + enemies.length]);

        PegasusMidlet.getInstance().setStatusText("getting 'delete message'");

        PegasusMidlet.getInstance().setStatusText("retrieving messages");

        // The message text is loaded from the named level property.
        triggers[index + enemies.length].listener = LevelLoader.loadText(listenerProperty);
    }

    public final void clearTriggerFlag(int index)
    {
        // Sets the active flag directly, without going through disable().
        triggers[index].active = false;
    }

    public final void setDoors(ToggleSprite[] sprites)
    {
        doors = null;
        doors = sprites;
    }

    public final void setDoor(int i, ToggleSprite sprite)
    {
        doors[i] = sprite;
    }

    public final void placeDoor(int i, int col, int row)
    {
        // Doors are placed by tile column and row through the view.
        screen.placeSprite(col, row, doors[i], false);
    }

    public final void setObjects(ActorSprite[] sprites)
    {
        objects = null;
        objects = sprites;
    }

    public final void setObject(int i, ActorSprite sprite)
    {
        objects[i] = sprite;
    }

    public final void placeObject(int i, int col, int row)
    {
        // Objects are placed at a tile through the view's static helper.
        GameView.placeSpriteAtTile(col, row, objects[i]);
    }

    public final Vector getSummaryLines()
    {
        // While the shield is active, entries equal to 7 are removed from the stored vector
        // itself, so the change persists. Every entry must parse as an int.
        boolean multi = player.shieldActive;

        // drop summary entry 7 while the shield is active
        if (multi)
        {
            for (int i = 0; i < summaryLines.size(); i++)
            {
                int loadId = Integer.parseInt((summaryLines.elementAt(i)).toString());
                if (loadId == 7)
                {
                    summaryLines.removeElementAt(i);
                }
            }
        }

        // Items are offered only after a kind 1 trigger with the repeat flag set; otherwise a new
        // empty vector is returned.
        return hasItem ? summaryLines : new Vector();
    }

    public final int getPathX(int index)
    {
        int width = screen.getTileWidth();
        // Returns the pixel centre of the waypoint's tile: column 3 with 16-pixel tiles gives 48 +
        // 8 = 56.
        return (pathNodes[index].col * width) + (width / 2);
    }

    public final int getPathY(int index)
    {
        int height = screen.getTileHeight();
        return (pathNodes[index].row * height) + (height / 2);
    }

    public final int getBonus()
    {
        // Difficulty 0, 1 and 2 multiply the bonus by 1, 3 and 6, and any other value gives 0.
        int difficulty = 0;

        switch (PegasusMidlet.getInstance().getDifficulty())
        {
        case 0:
            difficulty = 1;
            break;

        case 1:
            difficulty = 3;
            break;

        case 2:
            difficulty = 6;
            break;
        }

        // no pickups collected means no bonus
        bonus = pickupTotal == 0 ? 0 : (pickupTotal + player.score) * difficulty;
        return bonus;
    }
}
