package unnamed;

// One door of a level: its tile, type, first frames and whether it is open
public final class PathNode {
    public int     column;
    public int     row;
    public int     type;
    public boolean color;
    public boolean toggled;
}
