/*
 * A sprite that follows the world's player, with a look and stats chosen by item index. Item 1
 * gets kind 0, a three-frame sheet and a melee hit box, and items 2 to 6 get kind 1, the two-frame
 * pistol sheet and range 25. update runs once per frame. It moves the sprite to the given anchor
 * plus offset, picks frames and mirroring from the movement direction or from world.facing during
 * an attack, keeps the kind-0 hit box next to the player and steps the attack animation that
 * trigger starts. markShot and isOnCooldown limit how often a shot can follow the last one.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The player's weapon sprite
public final class EnemySprite extends Sprite {
    
    private LevelManager world;
    
    private PlayerSprite player;
    
    public int     damage;
    
    /**
     * Only entries 0 and 1 are used, as the x and y shift added to the anchor in update.
     */
    private int[]   offset = new int[4];
    
    public int      kind;
    
    public boolean  animating = false;
    
    public boolean paused;
    
    public int      range  = 0;
    
    public long     cooldownMillis;
    
    /**
     * Starts at zero, so isOnCooldown stays false until the first markShot.
     */
    private long    lastShotTime;
    
    public int      accuracy;
    
    /**
     * Only item 1 sets these, so they stay zero for kind 1.
     */
    private int     hitWidth;
    private int     hitHeight;
    
    /**
     * Cached once here, so a later change to the player's size is not seen by updateCollision.
     */
    private int     playerWidth;
    private int     playerHeight;
    
    // Direction: 0 still, 1 up, 2 right, 3 down, 4 left
    private int     state  = 0;
    
    // The constructor defines the sprite sheet and other various attributes
    // There are two kinds: kind 0 (item 1) and kind 1 (items 2 to 6)
    public EnemySprite(LevelManager world,
                       int          itemIndex) {
        // Sprite needs an image at construction, so a 1x1 placeholder is replaced by setImage
        // below.
        super(Image.createImage(1, 1), 1, 1);
        this.world = world;
        
        this.player = world.player;
        
        this.playerWidth = this.player.getWidth();
        this.playerHeight = this.player.getHeight();
        // An index outside 1 to 6 keeps the placeholder image, kind 0 and zero damage and
        // cooldown.
        if (itemIndex == 1) {
            setImage(GameSprites.plasmaGunSprite.image, GameSprites.plasmaGunSprite.frameWidth, GameSprites.plasmaGunSprite.frameHeight);
            
            kind           = 0;
            damage         = 10;
            cooldownMillis = 500;
            accuracy       = 100;
            offset[0]      = -5;
            offset[1]      = -5;
            hitWidth       = 45;
            hitHeight      = 45;
            
            setFrameSequence(new int[] {0, 1, 2});
        } else if (itemIndex == 2) {
            setImage(GameSprites.pistolSprite.image, GameSprites.pistolSprite.frameWidth, GameSprites.pistolSprite.frameHeight);
            
            kind           = 1;
            damage         = 15;
            cooldownMillis = 800;
            accuracy       = 50;
            offset[0]      = 0;
            offset[1]      = 0;
            range          = 25;
        } else if (itemIndex == 3) {
            setImage(GameSprites.pistolSprite.image, GameSprites.pistolSprite.frameWidth, GameSprites.pistolSprite.frameHeight);
            
            kind           = 1;
            damage         = 30;
            cooldownMillis = 300;
            accuracy       = 50;
            offset[0]      = 0;
            offset[1]      = 0;
            range          = 25;
        } else if (itemIndex == 4) {
            setImage(GameSprites.pistolSprite.image, GameSprites.pistolSprite.frameWidth, GameSprites.pistolSprite.frameHeight);
            
            kind           = 1;
            damage         = 60;
            cooldownMillis = 600;
            accuracy       = 50;
            offset[0]      = 0;
            offset[1]      = 0;
            range          = 25;
        } else if (itemIndex == 5) {
            setImage(GameSprites.pistolSprite.image, GameSprites.pistolSprite.frameWidth, GameSprites.pistolSprite.frameHeight);
            
            kind           = 1;
            damage         = 90;
            cooldownMillis = 600;
            accuracy       = 50;
            offset[0]      = 0;
            offset[1]      = 0;
            range          = 25;
        } else if (itemIndex == 6) {
            setImage(GameSprites.pistolSprite.image, GameSprites.pistolSprite.frameWidth, GameSprites.pistolSprite.frameHeight);
            
            kind           = 1;
            damage         = 60;
            cooldownMillis = 800;
            accuracy       = 100;
            offset[0]      = 0;
            offset[1]      = 0;
            range          = 25;
        }
        // The host keeps the 1x1 placeholder's collision box after setImage
        defineCollisionRectangle(0, 0, getWidth(), getHeight());
        // Reference point sits at the middle of the top edge.
        defineReferencePixel(getWidth() / 2, 0);
    }
    
    public final void update(int x,
                             int y,
                             int dirX,
                             int dirY) {
        setPosition(x + offset[0], y + offset[1]);
        
        // While animating, the direction comes from world.facing, not from dirX and dirY, so an
        // attack keeps its side. Horizontal input is checked first, so a diagonal shows left or
        // right frames.
        if ((dirX > 0 && !animating) || (animating && world.facing == 2)) {
            // The frame sequence is reset only when the direction changes, so a held direction
            // does not restart the frames every update.
            if (state != 2) {
                if (kind == 0) {
                    setFrameSequence(new int[] {0, 1, 2});
                } else setFrameSequence(new int[] {0, 1});
                
                // The left-facing frames are mirrored to face right.
                setTransform(TRANS_MIRROR);
                state = 2;
            }
        } else if ((dirX < 0 && !animating) || (animating && world.facing == 4)) {
            if (state != 4) {
                if (kind == 0) {
                    setFrameSequence(new int[] {0, 1, 2});
                } else setFrameSequence(new int[] {0, 1});
                setTransform(TRANS_NONE);
                state = 4;
            }
        } else if ((dirY < 0 && !animating) || (animating && world.facing == 1)) {
            if (state != 1) {
                if (kind == 0) {
                    setFrameSequence(new int[] {6, 7, 8});
                } else {
                    setFrameSequence(new int[] {4, 5});
                }
                setTransform(TRANS_NONE);
                state = 1;
            }
        } else if ((dirY > 0 && !animating) || (animating && world.facing == 3)) {
            if (state != 3) {
                if (kind == 0) {
                    setFrameSequence(new int[] {3, 4, 5});
                } else {
                    setFrameSequence(new int[] {2, 3});
                }
                setTransform(TRANS_NONE);
                state = 3;
            }
        } else if (state != 0) {
            state = 0;
        }
        
        if (kind == 0) updateCollision();
        
        // One frame per update call. The three kind-0 frames go 0, 1, 2, then the sprite returns
        // to frame 0 and animating ends.
        if (animating) {
            if (getFrame() < getFrameSequenceLength() - 1) {
                nextFrame();
            } else {
                setFrame(0);
                animating = false;
            }
        }
    }
    
    // Collision only applies to kind 0
    private void updateCollision() {
        int        playerX = player.getX();
        int        playerY = player.getY();
        int        weaponX = this.getX();
        int        weaponY = this.getY();
        
        // Hit boxes are placed around the player and then shifted into sprite-local coordinates by
        // subtracting the weapon position. Example: player at (100, 100) sized 20 by 30 with the
        // weapon at (95, 95) gives x 100 + (-25 / 2) - 95 = -7 and y 100 + 15 - 45 - 95 = -25 when
        // facing up.
        if (state == 1) {
            defineCollisionRectangle(playerX + (playerWidth - hitWidth) / 2 - weaponX, playerY + (playerHeight / 2) - hitHeight - weaponY, hitWidth, hitHeight);
        }
        if (state == 3) {
            defineCollisionRectangle(playerX + (playerWidth - hitWidth) / 2 - weaponX, playerY + (playerHeight / 2) - weaponY, hitWidth, hitHeight);
        }
        // Right (state 2) is drawn mirrored, and the mirror turns this left box to the right
        if (state == 4 || state == 2) {
            defineCollisionRectangle(playerX + (playerWidth / 2) - hitHeight - weaponX, playerY + (playerHeight - hitWidth) / 2 - weaponY, hitWidth, hitHeight);
        }
    }
    
    public final void trigger() {
        animating = true;
    }
    
    public final boolean isAnimating() {
        // True only while an attack animation runs and the sprite is not paused.
        return animating & !paused;
    }
    
    public final boolean isOnCooldown() {
        // True while fewer than cooldownMillis milliseconds have passed since markShot; for item 1
        // that is 500.
        if (System.currentTimeMillis() - lastShotTime < cooldownMillis) return true;
        else return false;
    }
    
    public final void markShot() {
        lastShotTime = System.currentTimeMillis();
    }
}
