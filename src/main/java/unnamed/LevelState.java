package unnamed;

import java.util.Vector;

/**
 * Terminal text read from a level: numbered headings, the lines of each block and its colours.
 */
public final class LevelState {
    
    public String title;
    
    /** 0 normal, 1 error, 2 instructions. */
    public int colorScheme;
    
    public int blockCount;
    
    public boolean hasHeadings;
    
    /**
     * The blocks' lines wrapped to the screen width.
     * wrappedBlocks[blockIndex].elementAt(lineIndex)
     */
    public Vector[] wrappedBlocks;
    
    /**
     * The lines of each block.
     * blocks[blockIndex].elementAt(lineIndex)
     */
    public Vector[] blocks;
    
    public Vector headings;
}
