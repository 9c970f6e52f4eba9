package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A shot sprite that moves with a fixed velocity and hides itself
 * when it hits a wall or an obstacle or leaves the screen.
 */
public final class EnemySprite2 extends Sprite {

    private GameView world;
    
    public int velocityX;
    
    public int velocityY;
    
    /**
     * The visual type of this sprite.
     */
    public int kind;
    
    public boolean alive;
    
    /**
     * The reference to shared wall layer.
     */
    public TiledLayer wallLayer;
    
    public int accuracy;
    
    public int damage;
    
    /**
     * Create a shot sprite.
     * @param frameImage visual sprite use.
     * @param frameWidth the dimension of the frame in pixels.
     * @param frameHeight the dimension of the frame in pixels.
     * @param worldState GameView instance used for obstacle and on-screen checks.
     */
    public EnemySprite2(Image frameImage, int frameWidth, int frameHeight, 
                    GameView worldState) {
        super(frameImage, frameWidth, frameHeight);
        world = worldState;
        
        defineCollisionRectangle(-2, -2, 11, 11);
    }
    
    /**
     * Move the shot in its direction until it hits something.
     * If the shot runs off the screen without hitting something, then it will be hidden.
     */
    public final void update() {
        move(velocityX, velocityY);
        
        //do wall check
        if ( collidesWith(wallLayer, false) ) {
            //flag self removal...
            setVisible(false);
            return;
        }
        
        //do terrain object check
        ToggleSprite[] obstacles = world.world.doors;
        for (int i = 0; i < obstacles.length; i++) {
            if (!obstacles[i].on) {
                if (world.isOnScreen(obstacles[i])) {
                    if ( collidesWith(obstacles[i], false) ) {
                        //flag self removal...
                        setVisible(false);
                        return;
                    }
                }
            }
        }
        
        //is the shot still on screen?
        if (world.isOnScreen(this)) {
        } else {
            setVisible(false);
            return;
        }
    }
    
    /**
     * Set the velocity of the shot.
     * @param vector array holding the x and y components.
     */
    public final void setVelocity(int[] vector) {
        velocityX = vector[0];
        velocityY = vector[1];
    }

    /**
     * Sets the shot type and the frame of the corresponding shot type.
     * @param newKind the type of shot we are setting. 
     */
    public final void setKind(int newKind) {

        kind = newKind;
        switch (kind) {
            case 2:
                int[] bulletFrame = {0};
                setFrameSequence(bulletFrame);
                break;
            case 3:
                int[] torpedoFrame = {1};
                setFrameSequence(torpedoFrame);
                break;
            case 4:
                int[] plasmaBombFrame = {3};
                setFrameSequence(plasmaBombFrame);
                break;
            case 5:
                int[] missileFrame = {2};
                setFrameSequence(missileFrame);
                break;
            case 6:
                int[] slugFrame = {4};
                setFrameSequence(slugFrame);
                break;
            default:
                int[] dieFrames = {5, 6};
                setFrameSequence(dieFrames);
                break;
        }
    }
}
