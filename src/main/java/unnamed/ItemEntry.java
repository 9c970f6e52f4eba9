package unnamed;

/**
 * One object of a level: its type, tile, whether it is on, and its rotation.
 */
public final class ItemEntry {

    public String type;

    public int rotation;

    public int col;

    public int row;

    public boolean on;
}
