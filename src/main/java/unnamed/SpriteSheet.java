/*
 * Bundles a sprite-sheet image with its frame size, so that setImage can take all three values
 * from one object.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Collects metadata about a sprite sheet for convenience
public final class SpriteSheet {
    public Image image;
    public int   frameWidth;
    public int   frameHeight;
    
    public SpriteSheet(Image image,
                       int   frameWidth,
                       int   frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }
}
