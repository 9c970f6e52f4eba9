package unnamed;

/**
 * Simple data holder for an item entry.
 */
public final class ItemEntry {

    public String label;

    public int level;

    public int cost;

    public int ammo;

    public boolean equipped;
}
