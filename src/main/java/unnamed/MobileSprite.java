/*
 * Moves a sprite and undoes or trims the move when it overlaps the tile overlay, other actors or
 * closed doors; collidable sprites also press triggers. The game view and world are fetched from
 * the midlet singleton in the constructor, so both must exist before any instance is made.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class MobileSprite extends Sprite {
	private boolean collidable;
	private GameView level;
	private LevelManager state;
	public int[] bounds;
	public boolean hitActor;

	public MobileSprite(Image image, int width, int height, boolean collides) {
		super(image, width, height);
		collidable = collides;
		level = PegasusMidlet.getInstance().getGameCanvas();
		state = level.world;
	}

	// Sets the frames with a full-frame collision box, which the host keeps
	// at the old frame size when the size changes
	public void setImage(Image image, int width, int height) {
		super.setImage(image, width, height);
		defineCollisionRectangle(0, 0, width, height);
	}

	// returns 0 if blocked, 1 if moved fully, 2 if only x moved, 3 if only y moved
	public final int moveWithCollision(int xInc, int yInc, boolean sameIndex) {
		TiledLayer tileOverlay = level.tileOverlay;
		Enemy[] enemies = state.enemies;
		ToggleSprite[] doors = state.doors;
		// Collidable sprites test against the enemies; non-collidable ones test only against the
		// player.
		MobileSprite[] acts;

		if (collidable) {
			acts = enemies;
		} else {
			acts = new MobileSprite[] { state.player };
		}
		MobileSprite sprite = this;
		sprite.move(xInc, yInc);
		hitActor = false;

		if (collidable) {
			Button[] triggers = state.triggers;
			boolean undo = false;

			for (int i = 0; i < triggers.length; i++) {
				if (triggers[i].enabled && !triggers[i].pressed
						&& triggers[i].collidesWith(this)) {
					triggers[i].setPressed(true);
					if ((triggers[i].kind == 2)
							|| (triggers[i].kind == 1)) {
						undo = true;
					}
				}
			}
			// Kinds 1 and 2 cancel the move, but collision is still tested at the restored
			// position.
			if (undo) {
				sprite.move(-xInc, -yInc);
			}
		}
		// A blocked diagonal tries x alone, then y alone, then restores: from (0,0) with (2,3) it
		// checks (2,3), (2,0) and (0,3), then ends at (0,0) and returns 0.
		if (collides(tileOverlay, acts, doors, sameIndex)) {
			if ((xInc == 0) || (yInc == 0)) {
				sprite.move(-xInc, -yInc);
				return 0;
			}
			sprite.move(0, -yInc);
			if (!collides(tileOverlay, acts, doors, sameIndex)) {
				return 2;
			}
			sprite.move(-xInc, yInc);
			if (!collides(tileOverlay, acts, doors, sameIndex)) {
				return 3;
			}
			sprite.move(0, -yInc);
			return 0;
		}
		return 1;
	}

	public final boolean collides(TiledLayer tiledLayer,
			MobileSprite[] sprites, ToggleSprite[] doors, boolean sameIndex) {
		// Checks tiles first, then visible on-screen sprites, then doors whose on is false;
		// hitActor records a touch on the player.
		if (collidesWith(tiledLayer, sameIndex)) {
			return true;
		}
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].isVisible() && level.isOnScreen(sprites[i])) {
				if (collidesWith(sprites[i], sameIndex)) {
					if (sprites[i].equals(state.player)) {
						hitActor = true;
					}
					return true;
				}
			}
		}
		for (int i = 0; i < doors.length; i++) {
			if (!doors[i].on) {
				if (collidesWith(doors[i], sameIndex)) {
					return true;
				}
			}
		}
		return false;
	}

	public final void setBounds(int[] p) {
		bounds = p;
		defineCollisionRectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
	}
}
