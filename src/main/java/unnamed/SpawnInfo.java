package unnamed;

public final class SpawnInfo {
	public boolean active;
	public int posX;
	public int posY;
	public int kind;
	public int frameIndex;
	public int[] path;
	public int timeLeft;
	public int width;
	public int height;
}
