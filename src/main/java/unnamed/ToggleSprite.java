/*
 * A door sprite whose open or closed look is frame 1 or frame 0 of a two-frame sequence. The
 * constructor picks the pair, and turnOn and turnOff switch between them.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A door that opens and closes
public final class ToggleSprite extends Sprite {
    
    public boolean on;
    
    // Constructor defines image properties and that's about it
    public ToggleSprite(int     kind,
                        boolean first,
                        boolean on) {
        super(Image.createImage(1, 1), 1, 1);
        // Kinds 1 and 2 load the same door sheet, and any other kind keeps the placeholder image.
        switch (kind) {
        case 1:
            setImage(GameSprites.doorSprite.image, GameSprites.doorSprite.frameWidth, GameSprites.doorSprite.frameHeight);
            break;
        case 2:
            setImage(GameSprites.doorSprite.image, GameSprites.doorSprite.frameWidth, GameSprites.doorSprite.frameHeight);
            break;
        }
        // The host keeps the 1x1 placeholder's collision box after setImage
        defineCollisionRectangle(0, 0, getWidth(), getHeight());
        // The first door uses sheet frames 0 and 1, the others use 2 and 3.
        if (first)
            setFrameSequence(new int[] {
                    0, 1
            });
        else setFrameSequence(new int[] {
                2, 3
        });
        if (on) turnOn();
        else turnOff();
        
        setVisible(true);
    }
    
    /**
     * Frame 1 of the sequence, which is sheet frame 1 or 3 depending on first.
     */
    public final void turnOn() {
        on = true;
        setFrame(1);
    }
    
    public final void turnOff() {
        on = false;
        setFrame(0);
    }
}
