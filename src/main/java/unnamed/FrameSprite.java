package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Custom sprite visual with a two-frame animation, hidden at creation.
 */
public final class FrameSprite extends Sprite {

    /**
     * Describes a variant of the sprite. Default is zero.
     * Does nothing by itself.
     */
    public int variant;
    
    /**
     * Constructs the sprite image with the given frame width and height.
     * @param sourceImage Image to be broken into frames.
     * @param frameWidth integer width of each frame.
     * @param frameHeight integer height of each frame.
     */
    public FrameSprite(Image sourceImage, int frameWidth, int frameHeight) {
        super(sourceImage, frameWidth, frameHeight);
        int[] frameSequence = {0, 0, 1, 1};
        setFrameSequence(frameSequence);
        setVisible(false);
    }
}
