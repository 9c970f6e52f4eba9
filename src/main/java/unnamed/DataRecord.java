package unnamed;

// This is a template for objects that store records
public final class DataRecord {
    public String title;
    public String subtitle;
    public int    width;
    public int    height;
    public int    speed;
    public int    lives;
    public int    stage;
    public int[]  values;
    public boolean enabled;
    public boolean  visible;
    public long timestamp;
}
