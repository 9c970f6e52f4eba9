package unnamed;

// Wrapper class for pathfinder
public final class PathNode {
    public int     startIndex;
    public int     endIndex;
    public int     cost;
    public boolean blocked;
    public boolean flipped;
}
