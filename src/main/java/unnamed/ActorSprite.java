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
		super(Image.createImage(1, 1), 1, 1);

		this.type = type;
		alternate = alt;

		switch (this.type) {
		case 0:
			setImage(PegasusConstants.GS_POWER_PLANT.image,
					PegasusConstants.GS_POWER_PLANT.frameWidth,
					PegasusConstants.GS_POWER_PLANT.frameHeight);
			baseFrames = new int[] { 0 };
			altFrames = new int[] { 1, 2, 3 };
			break;
		case 1:
			setImage(PegasusConstants.GS_CONDUIT.image,
					PegasusConstants.GS_CONDUIT.frameWidth,
					PegasusConstants.GS_CONDUIT.frameHeight);
			baseFrames = new int[] { 0, 1, 2 };
			altFrames = new int[] { 7 };
			holdFrames = new int[] { 3, 4, 5, 6 };
			break;
		case 3:
			setImage(PegasusConstants.GS_DEFENSE_SYSTEM.image,
					PegasusConstants.GS_DEFENSE_SYSTEM.frameWidth,
					PegasusConstants.GS_DEFENSE_SYSTEM.frameHeight);
			baseFrames = new int[] { 0, 0, 1, 1 };
			altFrames = new int[] { 2 };
			break;
		case 5:
			setImage(PegasusConstants.GS_MESSAGE.image,
					PegasusConstants.GS_MESSAGE.frameWidth,
					PegasusConstants.GS_MESSAGE.frameHeight);
			altFrames = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2 };
			alternate = true;
			moved = true;
			break;
		case 6:
			setImage(PegasusConstants.GS_STORE.image,
					PegasusConstants.GS_STORE.frameWidth,
					PegasusConstants.GS_STORE.frameHeight);
			altFrames = new int[] { 0, 0, 0, 1, 1, 1 };
			alternate = true;
			moved = true;
			break;
		case 7:
			setImage(PegasusConstants.GS_EVIL_CORE.image,
					PegasusConstants.GS_EVIL_CORE.frameWidth,
					PegasusConstants.GS_EVIL_CORE.frameHeight);
			baseFrames = new int[] { 0, 0, 1, 1, 2, 2 };
			altFrames = new int[] { 3 };
			break;
		case 8:
			setImage(PegasusConstants.GS_INF_POWER_PLANT.image,
					PegasusConstants.GS_INF_POWER_PLANT.frameWidth,
					PegasusConstants.GS_INF_POWER_PLANT.frameHeight);
			baseFrames = new int[] { 0 };
			altFrames = new int[] { 1, 2, 3 };
			break;
		default:
			break;
		}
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

	public final void advance() {
		if (holding) {
			nextFrame();
		}
		if (this.alternate) {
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
