/*
 * Holds the player's energy, shield, score and collected slots, drives its walking animation, and
 * shows one panel from a caller-supplied EnemySprite array while loading a sound for it.
 * takeDamage raises a changed flag that consumeChanged reads and clears. animateMove reads the
 * current panel, so selectPanel or cyclePanel must run first.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Image;

public final class PlayerSprite extends MobileSprite {
	public int energy;
	public int shield;
	public boolean shieldActive = false;
	public int currentIndex;
	public int score;
	public int direction = 0;
	private LevelManager world;
	private int[] playerBounds;
	private boolean changed = false;
	private EnemySprite currentPanel;
	private int slotCount;
	public int[] collected;

	public PlayerSprite(Image image, int width, int height) {
		super(image, width, height, true);
		world = PegasusMidlet.getInstance().getGameCanvas().world;
		slotCount = 7;
		collected = new int[slotCount];

		// Insets the collision box 4 pixels on each side and 3 at top and bottom: a 16x24 frame
		// gives (4, 3, 8, 18).
		playerBounds = new int[] { 4, 3, getWidth() - 8, getHeight() - 6 };
		setBounds(playerBounds);
		defineReferencePixel(getWidth() / 2, 0);
		setFrameSequence(new int[] { 0 });
	}

	/**
	 * While the panel animates, world.facing chooses the direction instead of the input. Direction
	 * 2 (x > 0) mirrors frames 0-2, 4 uses them unmirrored, 1 (y < 0) uses 7-10 and 3 uses 3-6;
	 * the first call in a new direction only swaps the sequence.
	 */
	public final void animateMove(int x, int y) {
		if ((x > 0 && !currentPanel.animating)
				|| ((currentPanel.animating) && (world.facing == 2))) {
			if (direction != 2) {
				setFrameSequence(new int[] { 0, 1, 2 });
				setTransform(TRANS_MIRROR);
				direction = 2;
			} else if (x != 0) {
				nextFrame();
			}
		} else if ((x < 0 && !currentPanel.animating)
				|| ((currentPanel.animating) && (world.facing == 4))) {
			if (direction != 4) {
				setFrameSequence(new int[] { 0, 1, 2 });
				setTransform(TRANS_NONE);
				direction = 4;
			} else if (x != 0) {
				nextFrame();
			}
		} else if ((y < 0 && !currentPanel.animating)
				|| ((currentPanel.animating) && (world.facing == 1))) {
			if (direction != 1) {
				setFrameSequence(new int[] { 7, 8, 9, 10 });
				setTransform(TRANS_NONE);
				direction = 1;
			} else if (y != 0) {
				nextFrame();
			}
		} else if ((y > 0 && !currentPanel.animating)
				|| ((currentPanel.animating) && (world.facing == 3))) {
			if (direction != 3) {
				setFrameSequence(new int[] { 3, 4, 5, 6 });
				setTransform(TRANS_NONE);
				direction = 3;
			} else if (y != 0) {
				nextFrame();
			}
		} else if (x != 0 || y != 0) {
			nextFrame();
		}
	}

	public final void addEnergy(int in) {
		energy += in;
		energy = Math.min(energy, 100);
		energy = Math.max(energy, 0);
	}

	/**
	 * With an active, non-empty shield, energy takes the floor half and the shield the rest: 7
	 * damage costs 3 energy and 4 shield.
	 */
	public final void takeDamage(int in) {
		if (shieldActive && (shield > 0)) {
			energy -= (in / 2);
			reduceShield((in / 2) + (in % 2));
		} else {
			energy -= in;
		}
		changed = true;
		energy = Math.max(energy, 0);
	}

	/**
	 * Turning the shield off also discards its charge.
	 */
	public final void setShieldActive(boolean in) {
		shieldActive = in;
		if (!shieldActive) {
			shield = 0;
		}
	}

	public final void addShield(int in) {
		shield += in;
		shield = Math.min(shield, 100);
	}

	private void reduceShield(int in) {
		shield -= in;
		shield = Math.max(shield, 0);
	}

	/**
	 * Index 1 loads sound 1, index 3 loads sound 3, and every other index loads sound 2.
	 */
	public final void selectPanel(EnemySprite[] sp, int id) {
		sp[currentIndex].setVisible(false);
		currentIndex = id;
		sp[currentIndex].setVisible(true);
		currentPanel = sp[currentIndex];
		if (currentIndex == 1) {
			PegasusMidlet.getInstance().getSoundManager().loadSound(1);
		} else if (currentIndex == 3) {
			PegasusMidlet.getInstance().getSoundManager().loadSound(3);
		} else {
			PegasusMidlet.getInstance().getSoundManager().loadSound(2);
		}
	}

	public final void markCollected(int id) {
		collected[id] = 1;
	}

	/**
	 * With no slot collected, seven steps end on the starting index, which is the last one
	 * checked.
	 */
	public final void cyclePanel(EnemySprite[] sp, int direction) {
		sp[currentIndex].setVisible(false);

		// step through the slots until one that has been collected
		for (int i = 0; i < slotCount; i++) {
			if (direction > 0) {
				currentIndex++;
				currentIndex %= (slotCount);
			} else {
				// Adding slotCount - 1 steps back without a negative remainder: 0 becomes 6.
				currentIndex += (slotCount - 1);
				currentIndex %= (slotCount);
			}
			if (collected[currentIndex] == 1) {
				break;
			}
		}
		sp[currentIndex].setVisible(true);
		currentPanel = sp[currentIndex];
		if (currentIndex == 1) {
			PegasusMidlet.getInstance().getSoundManager().loadSound(1);
		} else if (currentIndex == 3) {
			PegasusMidlet.getInstance().getSoundManager().loadSound(3);
		} else {
			PegasusMidlet.getInstance().getSoundManager().loadSound(2);
		}
	}

	public final void clearCollected() {
		for (int i = 0; i < slotCount; i++) {
			collected[i] = 0;
		}
	}

	public final boolean isCollected(int id) {
		if (collected[id] == 1) {
			return true;
		} else {
			return false;
		}
	}

	public final void addScore(int in) {
		score += in;
	}

	public final boolean consumeChanged() {
		boolean ret = changed;
		changed = false;
		return ret;
	}
}
