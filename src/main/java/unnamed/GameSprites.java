/*
 * Keeps every sprite sheet and image the game draws in static fields, so any code can read them
 * without holding an instance. Constructing an instance loads the graphics this class never
 * clears: the tiles, the player, explosion, door, power cell, weapons and bullet sheets, the
 * health/shield image and a 1x1 blank image. The other sheets each have their own load method and
 * are all dropped together by clearSprites, so only the sheets that are needed stay in memory.
 * Every loader catches IOException and prints a message, and the field then keeps whatever value
 * it had before, which is null if it was never loaded.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameSprites {

    public static SpriteSheet playerSprite;

    /**
     * Enemy, machine and object sheets from here through evilCoreSprite are filled only by their
     * load methods and are nulled by clearSprites.
     */
    public static SpriteSheet simpleDroidSprite;
    public static SpriteSheet advancedDroidSprite;
    public static SpriteSheet turretSprite;
    public static SpriteSheet mechSprite;

    public static SpriteSheet ixionDroidSprite;
    public static SpriteSheet ixionBasicSprite;
    public static SpriteSheet ixionAdvancedSprite;

    public static SpriteSheet infectedDroidSprite;
    public static SpriteSheet infectedTurretSprite;
    public static SpriteSheet saboteurSprite;

    public static SpriteSheet explosionSprite;
    public static SpriteSheet doorSprite;
    public static SpriteSheet powerCellSprite;

    public static SpriteSheet powerPlantSprite;
    public static SpriteSheet infectedPowerPlantSprite;
    public static SpriteSheet conduitSprite;
    public static SpriteSheet defenseSystemSprite;
    public static SpriteSheet messageSprite;

    public static SpriteSheet storeSprite;
    public static SpriteSheet evilCoreSprite;

    public static SpriteSheet plasmaGunSprite;
    public static SpriteSheet pistolSprite;
    public static SpriteSheet bulletSprite;

    /**
     * Kept as a whole Image rather than a SpriteSheet, so this class gives it no frame size.
     */
    public static Image tileImage;
    public static Image blankImage; 
    public static Image healthShieldImage;


    /**
     * The constructor writes static fields, so each new GameSprites reloads these images and
     * replaces the ones already held.
     */
    public GameSprites() {

        try {
            tileImage = Image.createImage("/384x128-7-30-06b.png");
        } catch (IOException e) {
        	
        	// The tile image is the only load whose failure is also shown through the midlet's
        	// error display; the other failures only go to stderr.
        	PegasusMidlet.getInstance().showError("Failed loading tile image!");
        	
            System.err.println("Failed loading tile image!");
        }

        try {
            // The two numbers are the frame width and height in pixels, as the size comments on
            // the other loads show, for example 19 and 19 for the explosion.
            playerSprite = new SpriteSheet(Image.createImage("/Hero-e.png"), 20, 30);
        } catch (IOException e) {
            System.err.println("Failed loading player sprite image!");
        }
        try { // Sprite size 19x19
        	// All three loads share one try, so a failure stops the rest of the block: if the door
        	// image throws, explosionSprite is already set, but doorSprite and powerCellSprite
        	// keep their previous values.
        	explosionSprite = new SpriteSheet(Image.createImage("/Explosion-3-19x19.png"), 19, 19);
        	doorSprite = new SpriteSheet(Image.createImage("/door6.png"), 32, 32);
        	powerCellSprite = new SpriteSheet(Image.createImage("/powercell3.png"), 12, 17);
        } catch (IOException e) {
            System.err.println("Failed loading explosion, door, currency, powerplant sprite images!");
        }
        try { // Sprite size 30x40
            // Only the plasma gun uses 30x40 frames. The pistol uses 20x30 and the bullet 7x7, and
            // all three share one try, so a failed plasma gun load also skips the other two.
            plasmaGunSprite = new SpriteSheet(Image.createImage("/Plasmagun.png"), 30, 40);
            pistolSprite = new SpriteSheet(Image.createImage("/pistol.png"), 20, 30);
            bulletSprite = new SpriteSheet(Image.createImage("/bullet4.png"), 7, 7);
        } catch (IOException e) {
            System.err.println("Failed loading weapon, bullet sprite images!");
        }
        try {
            healthShieldImage = Image.createImage("/H_S.png");
        } catch (IOException e) {
            System.err.println("Failed loading H_S image!");
        }

        // Needs no resource file, so it cannot throw IOException. In MIDP every pixel of a new
        // mutable image starts white.
        blankImage = Image.createImage(1, 1);
    }

    /**
     * Nulls exactly the seventeen sheets that have load methods, so their images can be garbage
     * collected if nothing else refers to them. The constructor-loaded graphics are left in place.
     * Until the matching loader runs again, code reading a cleared field gets null.
     */
    public static void clearSprites() {
        simpleDroidSprite = null;
        advancedDroidSprite = null;
        mechSprite = null;
        turretSprite = null;
        ixionDroidSprite = null;
        ixionBasicSprite = null;
        ixionAdvancedSprite = null;
        infectedDroidSprite = null;
        infectedTurretSprite = null;
        saboteurSprite = null;
        powerPlantSprite = null;
        infectedPowerPlantSprite = null;
        conduitSprite = null;
        defenseSystemSprite = null;
        messageSprite = null;
        storeSprite = null;
        evilCoreSprite = null;
    }

    /**
     * Each call reads the resource again and replaces the field. Nothing checks whether a sheet is
     * already loaded, so calling it twice creates a second image.
     */
    public static void loadSimpleDroidSprite() {
        try { // Sprite size 16x25
            simpleDroidSprite = new SpriteSheet(Image.createImage("/droid3-16x25.png"), 16, 25);
        } catch (IOException e) {
            System.err.println("Failed loading simple droid sprite image!");
        }
    }

    public static void loadAdvancedDroidSprite() {
        try { // Sprite size 16x26
            // The frame is one pixel taller than the simple droid's frame (16x26 against 16x25),
            // so the two sheets cannot share frame sizes.
            advancedDroidSprite = new SpriteSheet(Image.createImage("/sec-droid1-16x26.png"), 16, 26);
        } catch (IOException e) {
            System.err.println("Failed loading advanced droid sprite image!");
        }
    }

    public static void loadMechSprite() {
        try { // Sprite size 24x26
            mechSprite = new SpriteSheet(Image.createImage("/mech1-24x26.png"), 24, 26);
        } catch (IOException e) {
            System.err.println("Failed loading combat mech sprite image!");
        }
    }

    public static void loadTurretSprite() {
        try { // Sprite size 31x31
            // A 31x31 frame means each frame is cut on a 31-pixel grid rather than a power of two.
            turretSprite = new SpriteSheet(Image.createImage("/turret31x31-B.png"), 31, 31);
        } catch (IOException e) {
            System.err.println("Failed loading turret sprite image!");
        }
    }

    public static void loadIxionDroidSprite() {
        try { // Sprite size 18x25
            // Only the sprite sheet is loaded here; the Ixion human sheets below use their own,
            // larger 24x30 frames.
            ixionDroidSprite = new SpriteSheet(Image.createImage("/ix-droid1b-18X25.png"), 18, 25);
        } catch (IOException e) {
            System.err.println("Failed loading ixion droid sprite image!");
        }
    }

    public static void loadIxionBasicSprite() {
        try { // Sprite size 24x30
            ixionBasicSprite = new SpriteSheet(Image.createImage("/ix-human1-24x30.png"), 24, 30);
        } catch (IOException e) {
            System.err.println("Failed loading ixion basic sprite image!");
        }
    }

    public static void loadIxionAdvancedSprite() {
        try { // Sprite size 24x30
            ixionAdvancedSprite = new SpriteSheet(Image.createImage("/ix-human2-24x30.png"), 24, 30);
        } catch (IOException e) {
            System.err.println("Failed loading ixion advanced sprite image!");
        }
    }

    public static void loadInfectedDroidSprite() {
        try { // Sprite size 18x27
            infectedDroidSprite = new SpriteSheet(Image.createImage("/droid3-infected-18x27.png"), 18, 27);
        } catch (IOException e) {
            System.err.println("Failed loading modified advanced droid sprite image!");
        }
    }

    public static void loadInfectedTurretSprite() {
        try { // Sprite size 31x31
            // Loads the same resource and frame size as loadTurretSprite, so the two fields end up
            // with separate SpriteSheet objects built from identical pixels.
            infectedTurretSprite = new SpriteSheet(Image.createImage("/turret31x31-B.png"), 31, 31);
        } catch (IOException e) {
            System.err.println("Failed loading modified turret sprite image!");
        }
    }

    public static void loadSaboteurSprite() {
        try { // Sprite size 27x30
            saboteurSprite = new SpriteSheet(Image.createImage("/ixion-fsv2-27x30.png"), 27, 30);
        } catch (IOException e) {
            System.err.println("Failed loading saboteur sprite image!");
        }
    }

    public static void loadPowerPlantSprite() {
        try { // Sprite size 32x32
            powerPlantSprite = new SpriteSheet(Image.createImage("/Pplant-5v.png"), 32, 32);
        } catch (IOException e) {
            System.err.println("Failed loading powerplant sprite image!");
        }
    }

    public static void loadInfectedPowerPlantSprite() {
        try { // Sprite size 32x32
            infectedPowerPlantSprite = new SpriteSheet(Image.createImage("/Pplant-infected-1.png"), 32, 32);
        } catch (IOException e) {
            System.err.println("Failed loading infected powerplant sprite image!");
        }
    }

    public static void loadConduitSprite() {
        try { // Sprite size 62x32
            // Frames here are 62 wide and 32 high, so one conduit frame spans almost two of the
            // 32x32 frames used by the plant, message and store sheets.
            conduitSprite = new SpriteSheet(Image.createImage("/conduit7-62x32.png"), 62, 32);
        } catch (IOException e) {
            System.err.println("Failed loading conduit sprite image!");
        }
    }

    public static void loadDefenseSystemSprite() {
        try { // Sprite size 40x40
            defenseSystemSprite = new SpriteSheet(Image.createImage("/PowerCore1f.png"), 40, 40);
        } catch (IOException e) {
            System.err.println("Failed loading defense system sprite image!");
        }
    }

    public static void loadEvilCoreSprite() {
        try { // Sprite size 48x48
            // At 48x48 this has the largest frames loaded by this class.
            evilCoreSprite = new SpriteSheet(Image.createImage("/EvilCore1.png"), 48, 48);
        } catch (IOException e) {
            System.err.println("Failed loading evil core sprite image!");
        }
    }

    public static void loadMessageSprite() {
        try { // Sprite size 32x32
            messageSprite = new SpriteSheet(Image.createImage("/comp-1v-a.png"), 32, 32);
        } catch (IOException e) {
            System.err.println("Failed loading message sprite image!");
        }
    }

    public static void loadStoreSprite() {
        try { // Sprite size 32x32
            // As with every other loader, a failure leaves storeSprite unchanged, so after
            // clearSprites it stays null.
            storeSprite = new SpriteSheet(Image.createImage("/Store-1c.png"), 32, 32);
        } catch (IOException e) {
            System.err.println("Failed loading store sprite image!");
        }
    }
}
