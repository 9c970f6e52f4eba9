/*
 * Plain field holder for a unit's grid cell, trigger rectangle, delay, visibility and type string.
 */
package unnamed;

public final class UnitInfo {
	public boolean stationary;
	public boolean triggerEnabled;
	public boolean visible;

	public int triggerRow;
	public int triggerWidth;
	public int delay;
	public int triggerCol;
	public int row;
	public int triggerHeight;
	public int col;
	public String type;
}
