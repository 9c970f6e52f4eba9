/*
 * Builds a map object sprite whose sheet, frame sequences and reference pixel depend on an integer
 * type, starting from a 1x1 placeholder so the superclass can be constructed before the real sheet
 * is chosen. toggleFrames and setHolding swap between the base, alternate and held sequences, and
 * advance steps the active one only where that type animates in that mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ActorSprite extends Sprite {
	public int type;
	public boolean alternate = false;
	public boolean moved = false;
	public boolean holding = false;
	private int[] baseFrames;
	private int[] altFrames;
	private int[] holdFrames;

	public ActorSprite(int type, boolean alt, int rot) {
		// Types without a case below keep this placeholder image and leave every frame array null.
		super(Image.createImage(1, 1), 1, 1);

		this.type = type;
		alternate = alt;

		switch (this.type) {
		case 0:
			setImage(GameSprites.powerPlantSprite.image,
					GameSprites.powerPlantSprite.frameWidth,
					GameSprites.powerPlantSprite.frameHeight);
			baseFrames = new int[] { 0 };
			altFrames = new int[] { 1, 2, 3 };
			break;
		case 1:
			setImage(GameSprites.conduitSprite.image,
					GameSprites.conduitSprite.frameWidth,
					GameSprites.conduitSprite.frameHeight);
			baseFrames = new int[] { 0, 1, 2 };
			altFrames = new int[] { 7 };
			holdFrames = new int[] { 3, 4, 5, 6 };
			break;
		case 3:
			setImage(GameSprites.defenseSystemSprite.image,
					GameSprites.defenseSystemSprite.frameWidth,
					GameSprites.defenseSystemSprite.frameHeight);
			baseFrames = new int[] { 0, 0, 1, 1 };
			altFrames = new int[] { 2 };
			break;
		case 5:
			setImage(GameSprites.messageSprite.image,
					GameSprites.messageSprite.frameWidth,
					GameSprites.messageSprite.frameHeight);
			// Repeated entries hold a frame across advance calls: frames 0 and 1 each last three
			// steps and frame 2 lasts five.
			altFrames = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2 };
			alternate = true;
			moved = true;
			break;
		case 6:
			setImage(GameSprites.storeSprite.image,
					GameSprites.storeSprite.frameWidth,
					GameSprites.storeSprite.frameHeight);
			altFrames = new int[] { 0, 0, 0, 1, 1, 1 };
			alternate = true;
			moved = true;
			break;
		case 7:
			setImage(GameSprites.evilCoreSprite.image,
					GameSprites.evilCoreSprite.frameWidth,
					GameSprites.evilCoreSprite.frameHeight);
			baseFrames = new int[] { 0, 0, 1, 1, 2, 2 };
			altFrames = new int[] { 3 };
			break;
		case 8:
			setImage(GameSprites.infectedPowerPlantSprite.image,
					GameSprites.infectedPowerPlantSprite.frameWidth,
					GameSprites.infectedPowerPlantSprite.frameHeight);
			baseFrames = new int[] { 0 };
			altFrames = new int[] { 1, 2, 3 };
			break;
		default:
			break;
		}
		// Set after setImage so getWidth and getHeight give the frame size; a 16x16 conduit frame
		// gets (7, 8).
		if (this.type == 3) {
			defineReferencePixel(4, 4);
		} else if (this.type == 7) {
			defineReferencePixel(8, 8);
		} else if (this.type == 1) {
			defineReferencePixel((getWidth() / 2) - 1, getHeight() / 2);
		} else if ((this.type == 0) || (this.type == 8)) {
			defineReferencePixel(getWidth() / 2, (getHeight() / 2) + 2);
		} else if ((this.type == 5) || (this.type == 6)) {
			defineReferencePixel(getWidth() / 2, getHeight() / 2);
		} else {
			defineReferencePixel((getWidth() / 2) - 1, (getHeight() / 2) - 1);
		}

		if (this.alternate) {
			setFrameSequence(altFrames);
		} else {
			setFrameSequence(baseFrames);
		}
		// Applied after the reference pixel is defined because MIDP rotates a sprite about that
		// pixel.
		applyTransform(rot);
		setFrame(0);
		setVisible(true);
	}

	public final void toggleFrames() {
		if (!this.alternate) {
			this.alternate = true;
			setFrameSequence(altFrames);
		} else {
			this.alternate = false;
			setFrameSequence(baseFrames);
		}
		moved = true;
	}

	/**
	 * Only type 1 has holdFrames; on release it returns to the sequence that alternate selects.
	 */
	public final void setHolding(boolean on) {
		holding = on;
		if (holding) {
			setFrameSequence(holdFrames);
		} else {
			if (alternate) {
				setFrameSequence(altFrames);
			} else {
				setFrameSequence(baseFrames);
			}
		}
	}

	/**
	 * Steps only when the active sequence has several entries: while holding, in alternate mode
	 * for types 0, 5, 6 and 8, and in base mode for 1, 3 and 7.
	 */
	public final void advance() {
		if (holding) {
			nextFrame();
		} else if (this.alternate) {
			if ((type == 0) || (type == 5) || (type == 6) || (type == 8)) {
				nextFrame();
			}
		} else {
			if ((type == 1) || (type == 3) || (type == 7)) {
				nextFrame();
			}
		}
	}

	private void applyTransform(int dir) {
		switch (dir) {
		case 0:
			setTransform(TRANS_NONE);
			break;
		case 1:
			setTransform(TRANS_ROT90);
			break;
		case 2:
			setTransform(TRANS_ROT180);
			break;
		case 3:
			// Rotated conduits shift the reference pixel one column left, e.g. (7, 8) to (6, 8),
			// before the rotation is applied.
			if (type == 1) {
				defineReferencePixel((getWidth() / 2) - 2, getHeight() / 2);
			}
			setTransform(TRANS_ROT270);
			break;
		default:
			break;
		}
	}
}
