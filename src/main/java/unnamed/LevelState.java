package unnamed;

import java.util.Vector;

/**
 * Data model class that describes a layout of a level.
 */
public final class LevelState {
    
    public String title;
    
    public int score;
    
    public int index;
    
    public boolean completed;
    
    /**
     * Array layering of vectors.
     * layers[layerIndex].elementAt(tileIndex)
     */
    public Vector[] layers;
    
    /**
     * Array rows of vectors.
     * rows[rowIndex].elementAt(tileIndex)
     */
    public Vector[] rows;
    
    public Vector entities;
}
