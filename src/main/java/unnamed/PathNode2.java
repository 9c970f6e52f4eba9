package unnamed;

// One waypoint of the level's path table, in tile coordinates
public final class PathNode2 {
    public int col;
    public int row;
}
