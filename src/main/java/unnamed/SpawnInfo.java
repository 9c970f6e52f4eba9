/*
 * Plain field holder for energy, shield, score, collected slots and level settings, with no
 * behavior.
 */
package unnamed;

public final class SpawnInfo {
	public boolean shieldActive;
	public int shield;
	public int weaponIndex;
	public int score;
	public int levelNumber;
	public int[] collected;
	public int energy;
	public int difficulty;
	public int pickupTotal;
}
