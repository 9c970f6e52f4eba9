package unnamed;

// This is a template for objects that store records
public final class DataRecord {
    public String type;
    public String text;
    public int    targetId;
    public int    delay;
    public int    x;
    public int    y;
    public int    target;
    public int[]  indices;
    public boolean enabled;
    public boolean  repeat;
    public long bits;
}
