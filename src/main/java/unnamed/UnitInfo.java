package unnamed;

public final class UnitInfo {
	public boolean enabled;
	public boolean visible;
	public boolean unlocked;

	public int attack;
	public int defense;
	public int speed;
	public int hp;
	public int cost;
	public int range;
	public int level;
	public String label;
}
