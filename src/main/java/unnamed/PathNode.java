package unnamed;

// Wrapper class for pathfinder
public final class PathNode {
    public int     column;
    public int     row;
    public int     type;
    public boolean color;
    public boolean toggled;
}
