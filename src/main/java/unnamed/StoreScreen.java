/*
 * Drives three full-screen menus drawn directly with the canvas Graphics. The first is a store
 * where E-units buy items and health or shield repairs. The second is a status page with health
 * and shield bars, weapon switching and scrolling mission text. The third is a mission reader that
 * pages through text blocks and an optional heading list. An entry method (show, showMission or
 * showMissionSelect) loads data from the canvas world and sets screenPhase to 1; the next update
 * draws the page picked by the public screenState and switches to phase 2, where each update reads
 * the canvas key states, routes them to that screen's handler and flushes graphics. Within the
 * store and the mission reader, subState records the current page, and the handlers move between
 * pages by calling show methods that reset selectedIndex, the soft-key commands and the shared
 * scroll fields before drawing; digit keys arrive through onKeyPressed and are consumed once as
 * direct row choices.
 */
package unnamed;

import launcher.Launcher;
import com.calvozo.engine.PegasusMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * One set of drawing fields (cursorY, scrollTop, visibleRows, viewHeight, selectedIndex,
 * enabledFlags) is reused by every page, so each page method must reassign them before it draws a
 * list.
 */
public final class StoreScreen {
	/**
	 * Picks the screen update draws and routes keys for: 100 store, 106 status, 107 mission
	 * reader; this class only reads it, so the caller sets it before the next update.
	 */
	public int screenState = 0;
	private GameView canvas;
	private Graphics graphics;
	private PlayerSprite player;
	/**
	 * Weapon sprites handed to the player for panel selection and cycling; the stats on the yes/no
	 * page come from the world's own weapon array instead.
	 */
	private EnemySprite[] weapons;
	private Command logOutCommand;
	private Command backCommand;
	private Command returnCommand;
	private Command buyCommand;
	private Command selectCommand;
	// 100-105: store pages, 107: mission text, 108: mission choice list
	private int subState;
	private int leftMargin;
	private int rightMargin;
	/**
	 * Running y position used by drawText and the list drawers; each page resets it to 0 or to a
	 * list top and advances it by font heights.
	 */
	private int cursorY;
	/**
	 * Status page scroll in pixels, always zero or negative and moved in whole body-font rows.
	 */
	private int scrollOffset = 0;
	/**
	 * Cached from a status draw made while it was still 0; it holds the y value drawItems
	 * returned, and the scroll bar and down-scroll limit use it.
	 */
	private int listHeight;
	private int weaponRowY;
	/**
	 * Body-font height, subtracted from the canvas width as the wrapping margin.
	 */
	private int lineHeight = StoreScreen.bodyFont.getHeight();
	private int missionY;
	/**
	 * Y where the current list or amount area starts; drawList and drawAmountBar redraw from here
	 * so the header is not repainted on every key.
	 */
	private int listTop;
	/**
	 * Top of the heading list on the mission heading page, kept apart from listTop.
	 */
	private int repairListTop;
	private int selectedIndex = 0;
	/**
	 * Label of the highlighted main-menu row, including its "n. " prefix, which the fire handler
	 * cuts off before comparing.
	 */
	private String selectedItemText = "";
	/**
	 * Passed as defaultYes to the yes/no page; the fire handler sets it false just before each
	 * such call, so that page opens with "no" highlighted.
	 */
	private boolean commandPending = true;
	/**
	 * Item ids as strings taken from the world summary; itemIdAt parses them and the purchase rows
	 * share their indexes.
	 */
	private Vector itemList = new Vector();
	private Vector itemLabels = new Vector();
	private Vector menuLabels = new Vector();
	private Vector repairLabels = new Vector();
	// "1" = selectable row, "0" = greyed out row
	private Vector enabledFlags = new Vector();
	private Vector missionLabels = new Vector();
	private Vector yesNoLabels = new Vector();
	/**
	 * Message loaded by showMissionSelect; its wrapped blocks and headings feed pages 107 and 108.
	 */
	private LevelState mission;
	/**
	 * First row drawItems paints; only the mission text page moves it after a page is drawn.
	 */
	private int scrollTop;
	/**
	 * Pixel height the current list may use; drawItems divides it by the row height to decide
	 * whether a scroll bar is needed.
	 */
	private int viewHeight;
	/**
	 * Rows drawItems paints starting at scrollTop; every page sets it to at most what fits in
	 * viewHeight.
	 */
	private int visibleRows;
	/**
	 * Last digit key, 0 to 9, or -1 after a non-digit key or once consumed.
	 */
	private int pendingDigit;
	/**
	 * Purchase or repair row chosen before the yes/no page, saved because that page reuses
	 * selectedIndex for its own two rows.
	 */
	private int selectedWeaponIndex;
	/**
	 * Repair percentage being bought; the up and down keys move it by amountStep.
	 */
	private int amount;
	private int amountStep = 5;
	// 0 = inactive, 1 = needs initial draw, 2 = handling input
	private int screenPhase;
	private final static Font bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private final static Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * Colors are packed RGB ints; applyTheme overwrites all of them except shieldColor.
	 */
	private int textColor = 65280;
	private int shieldColor = 230;
	private int borderColor = 255;
	private int warnColor = 8553090;
	private int dangerColor = 16711680;
	private int whiteColor = 16777215;
	private int backgroundColor = 0;

	/**
	 * Takes the Graphics that the canvas draws with. The two "Back" commands have different
	 * priorities and are told apart by identity in onCommand, where backCommand closes the screen
	 * and returnCommand steps back one page.
	 */
	public StoreScreen(Graphics graphics, EnemySprite[] weapons) {
		this.canvas = PegasusMidlet.getInstance().getGameCanvas();
		this.weapons = weapons;
		this.graphics = graphics;
		this.leftMargin = 3;
		this.rightMargin = 4;
		this.logOutCommand = new Command("Log Out", Command.BACK, 1);
		this.returnCommand = new Command("Back", Command.BACK, 2);
		this.backCommand = new Command("Back", Command.BACK, 1);
		this.buyCommand = new Command("Buy", Command.OK, 1);
		this.selectCommand = new Command("Select", Command.OK, 1);
	}

	/**
	 * Entry for the store: loads the player and the summary item ids, and leaves drawing to the
	 * next update through screenPhase 1; the main menu offers items only when that list is
	 * non-empty.
	 */
	public final void show() {
		this.screenPhase = 1;
		this.clearCommands();
		this.canvas.repaint();
		this.player = this.canvas.world.player;
		this.itemList = this.canvas.world.getSummaryLines();
		this.applyTheme(0);
	}

	/**
	 * Redraws the store main page (subState 100): title, E-unit balance, then a numbered list
	 * holding "Purchase items" only when itemList has entries and "Purchase repairs" always, every
	 * row enabled; with no items the only row is "1. Purchase repairs".
	 */
	private void showStoreMenu() {
		this.subState = 100;
		this.selectedIndex = 0;
		this.clearCommands();
		this.canvas.addCommand(this.logOutCommand);
		this.canvas.addCommand(this.selectCommand);
		this.canvas.repaint();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.canvas.flushGraphics();
		this.graphics.setColor(this.textColor);
		this.cursorY = 0;
		String title = "S.T.O.R.E.";
		this.drawText(title, (this.canvas.getWidth() - titleFont.stringWidth(title)) / 2, Graphics.TOP | Graphics.LEFT, titleFont);
		this.cursorY += titleFont.getHeight();
		this.drawText(new StringBuffer().append("E-units: ").append(this.player.score).toString(), this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		this.cursorY += bodyFont.getHeight();
		this.menuLabels.removeAllElements();
		this.enabledFlags.removeAllElements();
		if(this.itemList.size() > 0) {
			this.menuLabels.addElement("Purchase items");
			this.enabledFlags.addElement("1");
		}

		this.menuLabels.addElement("Purchase repairs");
		this.enabledFlags.addElement("1");

		int row;
		for(row = 0; row < this.menuLabels.size(); ++row) {
			// Numbering is applied in place after the rows are collected, so the numbers follow
			// the final order.
			this.menuLabels.setElementAt(this.formatRow(row, this.menuLabels.elementAt(row).toString(), null, bodyFont), row);
		}

		this.listTop = this.cursorY;
		this.viewHeight = this.canvas.getHeight() - this.listTop;
		this.scrollTop = 0;
		// Caps the painted rows at what fits below the header, e.g. 100 pixels of view with
		// 16-pixel rows allows 6.
		this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), this.menuLabels.size());
		this.drawList(this.menuLabels, this.enabledFlags, this.listTop, true);
		// Caches the highlighted label so that a fire press without a digit knows which action to
		// run.
		this.selectedItemText = this.menuLabels.elementAt(this.selectedIndex).toString();
	}

	/**
	 * Handles one frame of keys for the store pages by subState. Up and down move the selection,
	 * the repair amount or the yes/no choice, and fire, a held Buy or Select command, or a digit
	 * acts on the current page. Arrows are ignored in any frame where consumeDigit returns 0 to 9.
	 */
	private void handleStoreKeys(int keys) {
		int digit = this.consumeDigit();
		if((keys & GameCanvas.UP_PRESSED) != 0 && digit < 0) {
			switch(this.subState) {
			case 100:
				// Adding the size before subtracting keeps the result non-negative, so up from row
				// 0 of 2 gives (0+2-1)%2 = 1, wrapping to the last row.
				this.selectedIndex = (this.selectedIndex + this.menuLabels.size() - 1) % this.menuLabels.size();
				this.selectedItemText = this.menuLabels.elementAt(this.selectedIndex).toString();
				this.drawList(this.menuLabels, this.enabledFlags, this.listTop, true);
				break;
			case 101:
				this.selectedIndex = (this.selectedIndex + this.itemList.size() - 1) % this.itemList.size();
				this.drawList(this.itemLabels, this.enabledFlags, this.listTop, true);
				break;
			case 102:
				this.selectedIndex = (this.selectedIndex + this.repairLabels.size() - 1) % this.repairLabels.size();
				this.drawList(this.repairLabels, this.enabledFlags, this.listTop, true);
				break;
			case 103:
				// The cap is what refills the stat to 100 after rounding it down to a step: energy
				// 37 with step 5 gives 37/5*5 = 35 and a cap of 65.
				this.amount += this.amountStep;
				if(this.selectedIndex == 0) {
					this.amount = Math.min(this.amount, 100 - this.player.energy / this.amountStep * this.amountStep);
				} else {
					this.amount = Math.min(this.amount, 100 - this.player.shield / this.amountStep * this.amountStep);
				}

				this.drawAmountBar();
				break;
			case 104:
				// Toggles between the two rows: |0-1|%2 = 1 and |1-1|%2 = 0.
				this.selectedIndex = Math.abs(this.selectedIndex - 1) % 2;
				this.showChoices();
				break;
			case 105:
				this.selectedIndex = Math.abs(this.selectedIndex - 1) % 2;
				this.showChoices();
			}
		}

		if((keys & GameCanvas.DOWN_PRESSED) != 0 && digit < 0) {
			switch(this.subState) {
			case 100:
				this.selectedIndex = (this.selectedIndex + 1) % this.menuLabels.size();
				this.selectedItemText = this.menuLabels.elementAt(this.selectedIndex).toString();
				this.drawList(this.menuLabels, this.enabledFlags, this.listTop, true);
				break;
			case 101:
				this.selectedIndex = (this.selectedIndex + 1) % this.itemList.size();
				this.drawList(this.itemLabels, this.enabledFlags, this.listTop, true);
				break;
			case 102:
				this.selectedIndex = (this.selectedIndex + 1) % this.repairLabels.size();
				this.drawList(this.repairLabels, this.enabledFlags, this.listTop, true);
				break;
			case 103:
				this.amount -= this.amountStep;
				// Down never takes the amount below one step.
				this.amount = Math.max(this.amount, this.amountStep);
				this.drawAmountBar();
				break;
			case 104:
				// (0+1)%2 = 1 and (1+1)%2 = 0, the same toggle as up.
				this.selectedIndex = Math.abs(this.selectedIndex + 1) % 2;
				this.showChoices();
				break;
			case 105:
				this.selectedIndex = Math.abs(this.selectedIndex + 1) % 2;
				this.showChoices();
			}
		}

		// Buy and Select set selectHeld through onCommand, so they act here like the fire key; a
		// digit from 1 to 9 also acts.
		if((keys & GameCanvas.FIRE_PRESSED) != 0 || this.canvas.selectHeld || digit > 0) {
			this.canvas.clearKeys();
			switch(this.subState) {
			case 100:
				// A digit picks the row directly by its 1-based number; a digit past the last row
				// returns with nothing changed.
				if(digit > 0 && digit <= this.menuLabels.size()) {
					this.selectedIndex = digit - 1;
					this.selectedItemText = this.menuLabels.elementAt(this.selectedIndex).toString();
				} else if(digit > 0 && digit > this.menuLabels.size()) {
					return;
				}

				// substring(3) drops the "n. " prefix added by formatRow, so "2. Purchase repairs"
				// compares as "Purchase repairs"; this holds for single-digit row numbers.
				if(this.selectedItemText.substring(3).equals("Purchase items")) {
					this.showPurchaseList();
					return;
				}

				if(this.selectedItemText.substring(3).equals("Purchase repairs")) {
					this.showRepairList();
					return;
				}
				break;
			case 101:
				if(digit > 0 && digit <= this.itemList.size()) {
					this.selectedIndex = digit - 1;
				} else if(digit > 0 && digit > this.itemList.size()) {
					return;
				}

				// With commandPending false, showDetailScreen opens with "no" highlighted.
				this.commandPending = false;
				// Greyed rows ("0") ignore the press and the list stays as drawn.
				if(this.enabledFlags.elementAt(this.selectedIndex).toString().equals("1")) {
					this.selectedWeaponIndex = this.selectedIndex;
					this.showDetailScreen(this.purchaseQuestion(), 104, this.commandPending);
					return;
				}
				break;
			case 102:
				if(digit > 0 && digit <= this.repairLabels.size()) {
					this.selectedIndex = digit - 1;
				} else if(digit > 0 && digit > this.repairLabels.size()) {
					return;
				}

				if(this.enabledFlags.elementAt(this.selectedIndex).toString().equals("1")) {
					this.showRepairAmount();
					// showRepairAmount reads selectedIndex (0 health, 1 shield) while it draws;
					// the row is then saved because the yes/no page will reuse selectedIndex.
					this.selectedWeaponIndex = this.selectedIndex;
					return;
				}
				break;
			case 103:
				this.commandPending = false;
				// selectedIndex still holds the repair row here, so the cost is that row's tier
				// times the amount; an unaffordable amount leaves the page as it is.
				if(GameData.upgradeTier(this.selectedIndex) * this.amount <= this.player.score) {
					this.showDetailScreen(this.repairQuestion(), 105, this.commandPending);
					return;
				}
				break;
			case 104:
				if(digit > 0 && digit <= 2) {
					this.selectedIndex = digit - 1;
				} else if(digit > 0 && digit > 2) {
					return;
				}

				// Row 0 is "yes"; answering "no" returns to the main menu with nothing bought.
				if(this.selectedIndex == 0) {
					// item 7 is the shield upgrade rather than a weapon
					if(this.itemIdAt(this.selectedWeaponIndex) == 7) {
						this.player.setShieldActive(true);
						this.player.shield = 100;
						this.player.addScore(-GameData.weaponPrice(this.itemIdAt(this.selectedWeaponIndex)));
					} else {
						// A regular item is marked collected and paid for, then selected as the
						// player's panel from the weapon sprites.
						this.player.markCollected(this.itemIdAt(this.selectedWeaponIndex));
						this.player.addScore(-GameData.weaponPrice(this.itemIdAt(this.selectedWeaponIndex)));
						this.player.selectPanel(this.weapons, this.itemIdAt(this.selectedWeaponIndex));
					}
				}

				this.showStoreMenu();
				return;
			case 105:
				if(digit > 0 && digit <= 2) {
					this.selectedIndex = digit - 1;
				} else if(digit > 0 && digit > 2) {
					return;
				}

				// On "yes", the saved repair row picks health (0) or shield (1), and the purchase
				// is skipped if that stat is already 100 or more; both answers end on the main
				// menu.
				if(this.selectedIndex == 0) {
					switch(this.selectedWeaponIndex) {
					case 0:
						if(this.player.energy < 100) {
							this.player.addEnergy(this.amount);
							this.player.addScore(-GameData.upgradeTier(this.selectedWeaponIndex) * this.amount);
						}
						break;
					case 1:
						if(this.player.shield < 100) {
							this.player.addShield(this.amount);
							this.player.addScore(-GameData.upgradeTier(this.selectedWeaponIndex) * this.amount);
						}
					}
				}

				this.showStoreMenu();
			}
		}

	}

	/**
	 * Draws subState 101: header, an "Items:"/"Cost:" line, then one row per summary id with its
	 * name and its price right-aligned. The id list is re-read from the world here, so the rows
	 * match the current summary. A row is enabled only if the score covers its price and, for
	 * every id except 7, it is not already collected.
	 */
	private void showPurchaseList() {
		this.subState = 101;
		this.selectedIndex = 0;
		this.clearCommands();
		this.canvas.addCommand(this.returnCommand);
		this.canvas.addCommand(this.buyCommand);
		this.canvas.repaint();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.graphics.setColor(this.textColor);
		this.cursorY = 0;
		String title = "S.T.O.R.E.";
		this.drawText(title, (this.canvas.getWidth() - titleFont.stringWidth(title)) / 2, Graphics.TOP | Graphics.LEFT, titleFont);
		this.cursorY += titleFont.getHeight();
		this.drawText(new StringBuffer().append("E-units: ").append(this.player.score).toString(), this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		this.cursorY += bodyFont.getHeight();
		this.drawText("Items:", this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		String costLabel = "Cost:";
		this.drawText(costLabel, this.canvas.getWidth() - bodyFont.stringWidth(costLabel), Graphics.TOP | Graphics.LEFT, bodyFont);
		this.cursorY += bodyFont.getHeight();
		this.itemList = this.canvas.world.getSummaryLines();
		this.itemLabels.removeAllElements();

		for(int row = 0; row < this.itemList.size(); ++row) {
			this.itemLabels.addElement(this.formatRow(row, GameData.weaponName(this.itemIdAt(row)), String.valueOf(GameData.weaponPrice(this.itemIdAt(row))), bodyFont));
		}

		this.listTop = this.cursorY;
		this.viewHeight = this.canvas.getHeight() - this.listTop;
		this.scrollTop = 0;
		this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), this.itemList.size());
		this.enabledFlags.removeAllElements();

		for(int row = 0; row < this.itemList.size(); ++row) {
			int itemId;
			// Id 7 skips the collected test, so it stays buyable whenever the score covers its
			// price; other ids turn grey once collected, even when affordable.
			if((itemId = Integer.parseInt(this.itemList.elementAt(row).toString())) != 7 && this.player.isCollected(itemId)) {
				this.enabledFlags.addElement("0");
			} else if(this.player.score >= GameData.weaponPrice(itemId)) {
				this.enabledFlags.addElement("1");
			} else {
				this.enabledFlags.addElement("0");
			}
		}

		this.drawList(this.itemLabels, this.enabledFlags, this.listTop, true);
	}

	/**
	 * Draws subState 102: the health repair row always, and the shield row only while the player's
	 * shield is active. A row is enabled when the score covers one step at that row's tier and the
	 * stat is below 100.
	 */
	private void showRepairList() {
		this.subState = 102;
		this.selectedIndex = 0;
		this.clearCommands();
		this.canvas.addCommand(this.returnCommand);
		this.canvas.addCommand(this.selectCommand);
		this.canvas.repaint();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.graphics.setColor(this.textColor);
		this.cursorY = 0;
		String title = "S.T.O.R.E.";
		this.drawText(title, (this.canvas.getWidth() - titleFont.stringWidth(title)) / 2, Graphics.TOP | Graphics.LEFT, titleFont);
		this.cursorY += titleFont.getHeight();
		this.drawText(new StringBuffer().append("E-units: ").append(this.player.score).toString(), this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		this.cursorY += bodyFont.getHeight();
		this.drawText("Repairs:", this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		this.cursorY += bodyFont.getHeight();
		this.repairLabels.removeAllElements();
		this.enabledFlags.removeAllElements();
		this.repairLabels.addElement(this.formatRow(0, GameData.upgradeName(0), null, bodyFont));
		// With tier 2 and step 5, the health row needs at least 10 E-units and energy below 100.
		if(this.player.score >= GameData.upgradeTier(0) * this.amountStep && this.player.energy < 100) {
			this.enabledFlags.addElement("1");
		} else {
			this.enabledFlags.addElement("0");
		}

		if(this.player.shieldActive) {
			this.repairLabels.addElement(this.formatRow(1, GameData.upgradeName(1), null, bodyFont));
			if(this.player.score >= GameData.upgradeTier(1) * this.amountStep && this.player.shield < 100) {
				this.enabledFlags.addElement("1");
			} else {
				this.enabledFlags.addElement("0");
			}
		}

		this.listTop = this.cursorY;
		this.viewHeight = this.canvas.getHeight() - this.listTop;
		this.scrollTop = 0;
		this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), this.repairLabels.size());
		this.drawList(this.repairLabels, this.enabledFlags, this.listTop, true);
	}

	/**
	 * Draws subState 103 for the repair row in selectedIndex: the current stat inside a framed
	 * header, then the amount picker. The starting amount refills the stat to 100 in whole steps
	 * (at least one step) and is then cut to what the score can pay in whole steps.
	 */
	private void showRepairAmount() {
		this.subState = 103;
		this.clearCommands();
		this.canvas.addCommand(this.returnCommand);
		this.canvas.addCommand(this.buyCommand);
		this.canvas.repaint();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.graphics.setColor(this.textColor);
		this.cursorY = 0;
		String title = "S.T.O.R.E.";
		this.drawText(title, (this.canvas.getWidth() - titleFont.stringWidth(title)) / 2, Graphics.TOP | Graphics.LEFT, titleFont);
		this.cursorY += titleFont.getHeight();
		this.drawText(new StringBuffer().append("E-units: ").append(this.player.score).toString(), this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		this.cursorY += bodyFont.getHeight();
		if(this.selectedIndex == 0) {
			this.drawText(new StringBuffer().append("Health: ").append(this.player.energy).append("%").toString(), this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
			this.cursorY += bodyFont.getHeight() * 3 / 2;
			this.drawText("Health repair amount:", this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		} else {
			this.drawText(new StringBuffer().append("Shields: ").append(this.player.shield).append("%").toString(), this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
			this.cursorY += bodyFont.getHeight() * 3 / 2;
			this.drawText("Shield repair amount:", this.leftMargin, Graphics.TOP | Graphics.LEFT, bodyFont);
		}

		this.cursorY += bodyFont.getHeight();
		this.graphics.setColor(this.borderColor);
		// The header frame closes 1.5 rows above the current y, around the title, balance and stat
		// lines.
		this.graphics.drawRoundRect(0, 1, this.canvas.getWidth() - 2, this.cursorY - bodyFont.getHeight() * 3 / 2, 8, 8);
		this.graphics.setColor(this.textColor);
		this.listTop = this.cursorY;
		if(this.selectedIndex == 0) {
			// Example with energy 37, tier 2 and score 100: max(5, 100-35) = 65, then 100/2/5*5 =
			// 50, so the picker starts at 50; a score below one step's cost gives 0.
			this.amount = Math.max(this.amountStep, 100 - this.player.energy / this.amountStep * this.amountStep);
		} else {
			this.amount = Math.max(this.amountStep, 100 - this.player.shield / this.amountStep * this.amountStep);
		}

		this.amount = Math.min(this.amount, this.player.score / GameData.upgradeTier(this.selectedIndex) / this.amountStep * this.amountStep);
		this.drawAmountBar();
	}

	/**
	 * Repaints only the area below listTop, so each up or down press updates the number, markers,
	 * cost and hint without redrawing the header. The value box is four "A" widths wide, the
	 * amount is right-aligned to its right edge, and the cost text turns warnColor when it exceeds
	 * the score.
	 */
	private void drawAmountBar() {
		this.cursorY = this.listTop + bodyFont.getHeight() / 2;
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, this.cursorY, this.canvas.getWidth(), this.canvas.getHeight() - this.cursorY);
		String amountText = new StringBuffer().append(String.valueOf(this.amount)).append("%").toString();
		int boxWidth = bodyFont.stringWidth("AAAA");
		this.graphics.setColor(this.textColor);
		this.graphics.drawRect(10, this.cursorY, boxWidth, bodyFont.getHeight());
		int arrowWidth = 2 * bodyFont.stringWidth("A");
		// Two 60-degree wedges stacked beside the box serve as the up and down markers.
		this.graphics.fillArc(boxWidth + 10, this.cursorY - 1, arrowWidth, bodyFont.getHeight() / 2 + 1, 240, 60);
		this.graphics.fillArc(boxWidth + 10, this.cursorY + bodyFont.getHeight() / 2 + 1, arrowWidth, bodyFont.getHeight() / 2 + 1, 60, 60);
		int cost = GameData.upgradeTier(this.selectedIndex) * this.amount;
		String costText = new StringBuffer().append(" costs ").append(cost).append(" E-units").toString();
		if(cost > this.player.score) {
			this.graphics.setColor(this.warnColor);
		} else {
			this.graphics.setColor(this.textColor);
		}

		this.graphics.drawString(amountText, boxWidth + 10, this.cursorY, Graphics.TOP | Graphics.RIGHT);
		this.graphics.drawString(costText, boxWidth + 10 + arrowWidth, this.cursorY, Graphics.TOP | Graphics.LEFT);
		this.cursorY += bodyFont.getHeight();
		Vector hint = new Vector();
		hint.addElement("(Use up/down to change repair amount.)");
		hint = this.wrapText(hint);
		// The wrapped hint is drawn at the screen bottom only if it fits below the cost line;
		// otherwise it is left out.
		if(this.canvas.getHeight() - this.cursorY > hint.size() * bodyFont.getHeight()) {
			this.viewHeight = this.canvas.getHeight() - this.cursorY - 1;
			this.scrollTop = 0;
			this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), hint.size());
			this.drawItems(this.leftMargin, this.canvas.getHeight() - hint.size() * bodyFont.getHeight(), hint, null);
		}

		this.graphics.setColor(this.borderColor);
		// The outer frame is drawn last because the clear above covers its lower part.
		this.graphics.drawRoundRect(0, 1, this.canvas.getWidth() - 2, this.canvas.getHeight() - 2, 8, 8);
	}

	/**
	 * Draws at the shared cursorY with the given font; callers advance cursorY themselves.
	 */
	private void drawText(String text, int x, int anchor, Font font) {
		int color = this.graphics.getColor();
		this.graphics.setFont(font);
		this.graphics.setColor(color);
		this.graphics.drawString(text, x, this.cursorY, anchor);
	}

	// Numbers the row and right-aligns the optional value with space padding
	private String formatRow(int index, String label, String value, Font font) {
		String row = new StringBuffer().append(String.valueOf(index + 1)).append(". ").toString();
		row = new StringBuffer().append(row).append(label).toString();
		if(value != null) {
			int labelWidth = font.stringWidth(row);
			int valueWidth = font.stringWidth(value);
			int padCount;
			// Number of spaces that push the value to the right margin. For example, width 176,
			// margins 3 and 4, a 60-pixel label and a 20-pixel value with 8-pixel spaces give
			// (176-7-60-20)/8 = 11. When no space fits, a single space separates label and value.
			if((padCount = (this.canvas.getWidth() - this.leftMargin - this.rightMargin - labelWidth - valueWidth) / font.stringWidth(" ")) <= 0) {
				row = new StringBuffer().append(row).append(" ").append(value).toString();
			} else {
				for(int pad = 0; pad < padCount; ++pad) {
					row = new StringBuffer().append(row).append(" ").toString();
				}

				row = new StringBuffer().append(row).append(value).toString();
			}
		}

		return row;
	}

	/**
	 * Shows a yes/no page in the given subState. It draws the question, then the weapon stats for
	 * a purchase of any id other than 7, or the chosen amount for a repair (105), then a two-row
	 * list. The stats are read from the world's weapon array, indexed by item id.
	 */
	private void showDetailScreen(String question, int state, boolean defaultYes) {
		this.subState = state;
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.clearCommands();
		this.canvas.addCommand(this.selectCommand);
		this.canvas.repaint();
		if(defaultYes) {
			this.selectedIndex = 0;
		} else {
			this.selectedIndex = 1;
		}

		this.graphics.setColor(this.textColor);
		this.cursorY = 0;
		this.graphics.drawString(question, this.leftMargin, this.cursorY, Graphics.TOP | Graphics.LEFT);
		this.cursorY += bodyFont.getHeight();
		if(this.subState != 105 && this.itemIdAt(this.selectedWeaponIndex) != 7) {
			EnemySprite[] worldWeapons = this.canvas.world.weapons;
			int damage = worldWeapons[this.itemIdAt(this.selectedWeaponIndex)].damage;
			int accuracy = worldWeapons[this.itemIdAt(this.selectedWeaponIndex)].accuracy;
			long fireInterval;
			String rateText;
			// The fire interval picks the label: 800 or more is slow, 600 is medium, and 400 or
			// less is fast.
			if((fireInterval = worldWeapons[this.itemIdAt(this.selectedWeaponIndex)].cooldownMillis) >= 800L) {
				rateText = "slow";
			} else if(fireInterval < 800L && fireInterval > 400L) {
				rateText = "medium";
			} else {
				rateText = "fast";
			}

			this.graphics.drawString(new StringBuffer().append("Damage: ").append(damage).toString(), this.leftMargin, this.cursorY, Graphics.TOP | Graphics.LEFT);
			this.cursorY += bodyFont.getHeight();
			this.graphics.drawString(new StringBuffer().append("Accuracy: ").append(accuracy).append("%").toString(), this.leftMargin, this.cursorY, Graphics.TOP | Graphics.LEFT);
			this.cursorY += bodyFont.getHeight();
			this.graphics.drawString(new StringBuffer().append("Fire Rate: ").append(rateText).toString(), this.leftMargin, this.cursorY, Graphics.TOP | Graphics.LEFT);
			this.cursorY += bodyFont.getHeight();
		} else if(this.subState == 105) {
			this.graphics.drawString(new StringBuffer().append("Amount: ").append(this.amount).append("%").toString(), this.leftMargin, this.cursorY, Graphics.TOP | Graphics.LEFT);
			this.cursorY += bodyFont.getHeight();
		}

		this.listTop = this.cursorY;
		this.yesNoLabels.removeAllElements();
		this.yesNoLabels.addElement(this.formatRow(0, "yes", null, bodyFont));
		this.yesNoLabels.addElement(this.formatRow(1, "no", null, bodyFont));
		this.enabledFlags.removeAllElements();
		// enabledFlags is shared, so the two always-enabled yes/no rows replace the flags of the
		// list page.
		this.enabledFlags.addElement("1");
		this.enabledFlags.addElement("1");
		this.viewHeight = this.canvas.getHeight() - this.cursorY;
		this.scrollTop = 0;
		this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), this.yesNoLabels.size());
		this.showChoices();
	}

	/**
	 * Redraws only the yes/no rows below listTop after the highlight moves.
	 */
	private void showChoices() {
		this.drawList(this.yesNoLabels, this.enabledFlags, this.listTop, true);
	}

	/**
	 * Parses the id string at a row of itemList; purchase rows and itemList share indexes.
	 */
	private int itemIdAt(int index) {
		return Integer.parseInt(this.itemList.elementAt(index).toString());
	}

	/**
	 * Reads selectedIndex, so it must run before showDetailScreen resets it to a yes/no row.
	 */
	private String purchaseQuestion() {
		return new StringBuffer().append("Purchase ").append(GameData.weaponName(Integer.parseInt(this.itemList.elementAt(this.selectedIndex).toString()))).append("?").toString();
	}

	/**
	 * Names the repair row in selectedIndex, which still holds 0 or 1 when the amount page
	 * confirms.
	 */
	private String repairQuestion() {
		return new StringBuffer().append(GameData.upgradeName(this.selectedIndex)).append("?").toString();
	}

	/**
	 * Entry for the status page: wraps the first block of the world's mission text, adds only the
	 * Back command and resets scrolling to the top; drawing waits for the next update.
	 */
	public final void showMission() {
		this.screenPhase = 1;
		this.clearCommands();
		this.canvas.addCommand(this.backCommand);
		this.canvas.repaint();
		this.player = this.canvas.world.player;
		this.missionLabels = this.wrapText(this.canvas.world.missionText.blocks[0]);
		this.applyTheme(0);
		this.scrollOffset = 0;
	}

	/**
	 * Repaints the whole status page shifted up by scrollOffset: health and shield bars, balance,
	 * weapon selector and wrapped mission text, plus a page scroll bar. It records the weapon
	 * row's y so that a weapon change can clear that line first.
	 */
	private void drawStatus() {
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.canvas.flushGraphics();
		this.graphics.setColor(this.textColor);
		this.graphics.setFont(bodyFont);
		int y = this.scrollOffset + 2;
		String title = "STATUS";
		this.graphics.drawString(title, (this.canvas.getWidth() - titleFont.stringWidth(title)) / 2, y, Graphics.TOP | Graphics.LEFT);
		y += bodyFont.getHeight();
		this.graphics.setFont(bodyFont);
		int width = this.canvas.getWidth() - 10;
		this.graphics.drawString("Health", 10, y, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("Shielding", width / 2 + 10, y, Graphics.TOP | Graphics.LEFT);
		y += bodyFont.getHeight();
		if(this.player.energy < 25) {
			this.graphics.setColor(this.dangerColor);
		} else {
			this.graphics.setColor(this.textColor);
		}

		// Bars fill in proportion to the percent: a canvas 176 wide gives width 166 and a 63-pixel
		// bar, so energy 50 fills 3150/100 = 31 pixels; values below 25 use dangerColor.
		int healthWidth = (width / 2 - 20) * this.player.energy;
		this.graphics.fillRect(10, y, healthWidth / 100, 4);
		if(this.player.shield < 25) {
			this.graphics.setColor(this.dangerColor);
		} else {
			this.graphics.setColor(this.shieldColor);
		}

		this.graphics.fillRect(width / 2 + 10, y, (width / 2 - 20) * this.player.shield / 100, 4);
		this.graphics.setColor(this.whiteColor);
		this.graphics.drawRect(10, y, width / 2 - 20, 4);
		this.graphics.drawRect(width / 2 + 10, y, width / 2 - 20, 4);
		y += bodyFont.getHeight() / 2;
		this.graphics.setColor(this.textColor);
		this.graphics.drawString(new StringBuffer().append("E-units: ").append(this.player.score).toString(), this.leftMargin, y, Graphics.TOP | Graphics.LEFT);
		y += bodyFont.getHeight();
		this.graphics.drawString("Change Weapon:", this.leftMargin, y, Graphics.TOP | Graphics.LEFT);
		y += bodyFont.getHeight();
		this.weaponRowY = y;
		this.drawWeaponSelector(y);
		y += bodyFont.getHeight();
		this.graphics.drawString("Mission:", this.leftMargin, y, Graphics.TOP | Graphics.LEFT);
		y += bodyFont.getHeight();
		this.missionY = y;
		this.viewHeight = this.canvas.getHeight();
		this.scrollTop = 0;
		this.visibleRows = this.missionLabels.size();
		// Only a draw made while listHeight is still 0 stores the returned y, so the value is not
		// reduced by later scrolled draws, which start higher.
		if(this.listHeight == 0) {
			this.listHeight = this.drawItems(this.leftMargin, y, this.missionLabels, null);
		} else {
			this.drawItems(this.leftMargin, y, this.missionLabels, null);
		}

		// scroll bar for the whole status page
		int barHeight = this.canvas.getHeight() - 5 - 10;
		int barX = this.canvas.getWidth() - 8;
		int rowsVisible = this.viewHeight / bodyFont.getHeight();
		int rowsTotal;
		// Content rows are rounded to the nearest row as (listHeight + h/2)/h. The bar appears
		// only when that count exceeds the rows on screen, and the thumb moves by the rows
		// scrolled, -scrollOffset/h, over the rows that can scroll.
		if((rowsTotal = (this.listHeight + bodyFont.getHeight() / 2) / bodyFont.getHeight()) > rowsVisible) {
			this.graphics.drawRect(barX, 5, 3, barHeight);
			int thumbHeight = rowsVisible * barHeight / rowsTotal;
			int thumbY = 5 + (barHeight - thumbHeight) * (-this.scrollOffset / bodyFont.getHeight()) / (rowsTotal - rowsVisible);
			this.graphics.fillRect(barX, thumbY, 3, thumbHeight);
		}

		this.graphics.setColor(this.borderColor);
		this.graphics.drawRoundRect(0, 0, this.canvas.getWidth() - 2, this.canvas.getHeight() - 2, 8, 8);
	}

	/**
	 * Left and right cycle the player's panel through the weapon sprites and redraw; up and down
	 * scroll by one row; fire or a held Select leaves the screen through Launcher.start and the
	 * back command. Only one branch acts per frame, in that order of priority.
	 */
	private void handleStatusKeys(int keys) {
		if((keys & GameCanvas.LEFT_PRESSED) != 0) {
			this.player.cyclePanel(this.weapons, -1);
			this.clearLine(this.weaponRowY, bodyFont);
			this.drawStatus();
		} else if((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			this.player.cyclePanel(this.weapons, 1);
			this.clearLine(this.weaponRowY, bodyFont);
			this.drawStatus();
		} else if((keys & GameCanvas.UP_PRESSED) != 0) {
			if(this.scrollOffset != 0) {
				// Up stops at offset 0, the top of the page.
				this.scrollOffset = Math.min(this.scrollOffset + bodyFont.getHeight(), 0);
			}

			this.drawStatus();
		} else if((keys & GameCanvas.DOWN_PRESSED) != 0) {
			// Down scrolls only while the new offset stays above height - listPixels - h/2, where
			// listPixels is listHeight converted to whole rows by GeneralUtils.divideRounded, so
			// the page stops about half a row past its content.
			int listPixels = GeneralUtils.divideRounded(this.listHeight, bodyFont.getHeight()) * bodyFont.getHeight();
			if(this.scrollOffset - bodyFont.getHeight() > this.canvas.getHeight() - listPixels - bodyFont.getHeight() / 2) {
				this.scrollOffset -= bodyFont.getHeight();
			}

			this.drawStatus();
		} else if(keys == GameCanvas.FIRE_PRESSED || this.canvas.selectHeld) {
			this.canvas.clearKeys();
			Command command = this.backCommand;
			Launcher.start();
			this.onCommand(command);
		}

		// Any key press redraws the frame over the repainted page.
		if(keys != 0) {
			this.graphics.setColor(this.borderColor);
			this.graphics.drawRoundRect(0, 1, this.canvas.getWidth() - 2, this.canvas.getHeight() - 2, 8, 8);
		}

	}

	/**
	 * Centers the current panel's weapon name and draws a wedge on each side as left and right
	 * markers.
	 */
	private void drawWeaponSelector(int y) {
		this.graphics.setColor(this.textColor);
		String name = GameData.weaponName(this.player.currentIndex);
		int x = (this.canvas.getWidth() - bodyFont.stringWidth(name)) / 2;
		this.graphics.drawString(name, x, y, Graphics.TOP | Graphics.LEFT);
		int arrowWidth = 2 * bodyFont.stringWidth("A");
		this.graphics.fillArc(x - 2 * arrowWidth, y, arrowWidth, bodyFont.getHeight(), -30, 60);
		this.graphics.fillArc(x + bodyFont.stringWidth(name) + arrowWidth, y, arrowWidth, bodyFont.getHeight(), 150, 60);
	}

	/**
	 * Blanks one text row in the background color and then restores the caller's color.
	 */
	private void clearLine(int y, Font font) {
		int color = this.graphics.getColor();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, y, this.canvas.getWidth(), font.getHeight());
		this.graphics.setColor(color);
	}

	/**
	 * Entry for the mission reader: takes the world's trigger message, wraps each of its
	 * blockCount blocks into wrappedBlocks, applies its color scheme and enables one heading row
	 * per block. Drawing waits for update, which opens the heading list when the message has
	 * headings and block 0 otherwise.
	 */
	public final void showMissionSelect() {
		this.screenPhase = 1;
		this.selectedIndex = 0;
		this.mission = this.canvas.world.triggerMessage;
		this.mission.wrappedBlocks = new Vector[this.mission.blockCount];
		this.applyTheme(this.mission.colorScheme);

		for(int layer = 0; layer < this.mission.blockCount; ++layer) {
			this.mission.wrappedBlocks[layer] = this.wrapText(this.mission.blocks[layer]);
		}

		this.enabledFlags.removeAllElements();

		for(int row = 0; row < this.mission.blockCount; ++row) {
			this.enabledFlags.addElement("1");
		}

	}

	/**
	 * Shows subState 107, the wrapped block at selectedIndex from its first line, below a 2-pixel
	 * margin. Return leads back to the headings when there are any; otherwise Log Out is the only
	 * command.
	 */
	private void showMissionDetail() {
		this.clearCommands();
		if(this.mission.hasHeadings) {
			this.canvas.addCommand(this.returnCommand);
		} else {
			this.canvas.addCommand(this.logOutCommand);
		}

		this.canvas.repaint();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.canvas.flushGraphics();
		this.graphics.setColor(this.textColor);
		this.graphics.setFont(bodyFont);
		this.missionY = 2;
		this.viewHeight = this.canvas.getHeight() - this.missionY;
		this.scrollTop = 0;
		this.subState = 107;
		this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), this.mission.wrappedBlocks[this.selectedIndex].size());
		this.drawList(this.mission.wrappedBlocks[this.selectedIndex], null, 2, false);
	}

	/**
	 * Draws the wrapped message title, then the numbered headings below it as subState 108, with
	 * the current selectedIndex highlighted.
	 */
	private void showMissionRewards() {
		this.clearCommands();
		this.canvas.addCommand(this.logOutCommand);
		this.canvas.addCommand(this.selectCommand);
		this.canvas.repaint();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.canvas.flushGraphics();
		this.graphics.setColor(this.textColor);
		this.graphics.setFont(bodyFont);
		Vector titleLines;
		(titleLines = new Vector()).addElement(this.mission.title);
		titleLines = this.wrapText(titleLines);
		this.viewHeight = this.canvas.getHeight();
		this.scrollTop = 0;
		this.visibleRows = titleLines.size();
		this.drawItems(this.leftMargin, 2, titleLines, null);
		this.cursorY = bodyFont.getHeight() * titleLines.size();
		// The list top is kept in repairListTop so redraws after up or down start below the title.
		this.repairListTop = this.cursorY;
		this.viewHeight = this.canvas.getHeight() - this.repairListTop;
		this.scrollTop = 0;
		this.subState = 108;
		this.visibleRows = Math.min(this.viewHeight / bodyFont.getHeight(), this.mission.headings.size());
		this.drawList(this.mission.headings, this.enabledFlags, this.repairListTop, true);
	}

	/**
	 * On the text page the arrows scroll by one line; on the heading list they move the selection
	 * around blockCount rows. Fire on the text page returns to the headings, or leaves the screen
	 * when there are none. On the heading list, a digit in range or a plain fire opens that block.
	 */
	private void handleMissionKeys(int keys) {
		int digit = this.consumeDigit();
		if((keys & GameCanvas.UP_PRESSED) != 0) {
			if(this.subState == 107) {
				this.scrollTop = Math.max(this.scrollTop - 1, 0);
				this.drawList(this.mission.wrappedBlocks[this.selectedIndex], null, 2, false);
			} else if(this.subState == 108) {
				this.selectedIndex = (this.selectedIndex + this.mission.blockCount - 1) % this.mission.blockCount;
				this.drawList(this.mission.headings, this.enabledFlags, this.repairListTop, true);
			}
		}

		if((keys & GameCanvas.DOWN_PRESSED) != 0) {
			if(this.subState == 107) {
				// Down stops once the last line reaches the bottom: 12 lines with 8 visible allow
				// scrollTop up to 4.
				this.scrollTop = Math.min(this.scrollTop + 1, this.mission.wrappedBlocks[this.selectedIndex].size() - this.visibleRows);
				this.drawList(this.mission.wrappedBlocks[this.selectedIndex], null, 2, false);
			} else if(this.subState == 108) {
				this.selectedIndex = (this.selectedIndex + 1) % this.mission.blockCount;
				this.drawList(this.mission.headings, this.enabledFlags, this.repairListTop, true);
			}
		}

		if((keys & GameCanvas.FIRE_PRESSED) != 0 || this.canvas.selectHeld || digit > 0) {
			this.canvas.clearKeys();
			if(this.subState == 107) {
				if(this.mission.hasHeadings) {
					this.showMissionRewards();
					return;
				}

				Command command = this.backCommand;
				Launcher.start();
				this.onCommand(command);
			} else if(this.subState == 108) {
				if(digit > 0 && digit <= this.mission.blockCount) {
					this.selectedIndex = digit - 1;
					this.showMissionDetail();
				} else if(digit < 0) {
					this.showMissionDetail();
				}
			}
		}

	}

	/**
	 * Each call does nothing in phase 0. In phase 1 it draws the first page for screenState and
	 * moves to phase 2. In phase 2 it handles one frame of keys and flushes. Back and Log Out set
	 * phase 0 through onCommand.
	 */
	public final void update() {
		if(this.screenPhase != 0) {
			if(this.screenPhase == 1) {
				if(this.screenState == 100) {
					this.showStoreMenu();
				} else if(this.screenState == 106) {
					this.drawStatus();
				} else if(this.screenState == 107) {
					if(this.mission.hasHeadings) {
						this.showMissionRewards();
					} else {
						this.showMissionDetail();
					}
				}

				this.screenPhase = 2;
			} else if(this.screenPhase == 2) {
				this.dispatchKeys();
				this.canvas.flushGraphics();

				try {
					Thread.sleep(0L);
				} catch (InterruptedException ex) {
				}
			}

		}
	}

	/**
	 * Reads the canvas key bit mask once per frame and passes it to the handler for screenState;
	 * any other state ignores keys.
	 */
	private void dispatchKeys() {
		int keys = this.canvas.keyStates;
		if(this.screenState == 100) {
			this.handleStoreKeys(keys);
		} else if(this.screenState == 106) {
			this.handleStatusKeys(keys);
		} else if(this.screenState == 107) {
			this.handleMissionKeys(keys);
		}

	}

	/**
	 * Back and Log Out both close the screen: phase 0, the canvas menu commands restored and its
	 * state set to playing. Return steps back one page from subState 101, 102, 103 or 107. Buy and
	 * Select only set selectHeld, so the next frame's key handler treats them as fire.
	 */
	public final void onCommand(Command command) {
		if(command == this.backCommand || command == this.logOutCommand) {
			this.screenPhase = 0;
			this.clearCommands();
			this.canvas.addMenuCommands();
			this.canvas.setState(GameView.STATE_PLAYING);
			this.canvas.repaint();
			this.canvas.flushGraphics();
		} else if(command == this.returnCommand) {
			switch(this.subState) {
			case 101:
			case 102:
				this.showStoreMenu();
				break;
			case 103:
				this.showRepairList();
				break;
			case 107:
				this.showMissionRewards();
			}
		} else if(command == this.buyCommand || command == this.selectCommand) {
			this.canvas.selectHeld = true;
		}

	}

	/**
	 * Removes all five commands so each page can add exactly its own.
	 */
	private void clearCommands() {
		this.canvas.removeCommand(this.logOutCommand);
		this.canvas.removeCommand(this.returnCommand);
		this.canvas.removeCommand(this.backCommand);
		this.canvas.removeCommand(this.buyCommand);
		this.canvas.removeCommand(this.selectCommand);
	}

	/**
	 * Clears from top to the screen bottom, draws the rows using the current scroll fields,
	 * redraws the outer frame and, when framed, adds a second frame around the header above top.
	 */
	private void drawList(Vector items, Vector flags, int top, boolean framed) {
		this.cursorY = top;
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, this.cursorY, this.canvas.getWidth(), this.canvas.getHeight() - this.cursorY);
		this.graphics.setColor(this.textColor);
		this.drawItems(this.leftMargin, this.cursorY, items, flags);
		this.graphics.setColor(this.borderColor);
		this.graphics.drawRoundRect(0, 0, this.canvas.getWidth() - 2, this.canvas.getHeight() - 2, 8, 8);
		if(framed) {
			this.graphics.setColor(this.borderColor);
			this.graphics.drawRoundRect(0, 0, this.canvas.getWidth() - 2, top, 8, 8);
			this.graphics.setColor(this.textColor);
		}

	}

	/**
	 * Wraps to the canvas width minus one body-font height, using the body font for measuring.
	 */
	private Vector wrapText(Vector lines) {
		return GeneralUtils.wrapText(lines, this.canvas.getWidth() - this.lineHeight, bodyFont);
	}

	// Draws the visible rows with highlight and scroll bar; returns the y below the last row
	private int drawItems(int x, int y, Vector items, Vector flags) {
		int top = y;
		int color = this.graphics.getColor();
		this.graphics.setColor(this.backgroundColor);
		this.graphics.fillRect(0, y, this.canvas.getWidth(), this.canvas.getHeight() - y);
		this.graphics.setColor(this.textColor);

		// Paints rows scrollTop through scrollTop+visibleRows-1; callers keep that range inside
		// items and flags.
		for(int row = this.scrollTop; row < this.scrollTop + this.visibleRows; ++row) {
			if(flags != null) {
				// With flags given, the selected row gets a filled highlight bar, and greyed rows
				// ("0") switch to warnColor for that row only.
				if(row == this.selectedIndex) {
					color = this.graphics.getColor();
					this.graphics.setColor(4737096);
					this.graphics.fillRect(1, y, this.canvas.getWidth() - 2, bodyFont.getHeight());
					this.graphics.setColor(color);
				}

				if(flags.elementAt(row).equals("0")) {
					color = this.graphics.getColor();
					this.graphics.setColor(this.warnColor);
				}
			}

			this.graphics.drawString(items.elementAt(row).toString(), x, y, Graphics.TOP | Graphics.LEFT);
			if(flags != null && flags.elementAt(row).equals("0")) {
				this.graphics.setColor(color);
			}

			y += bodyFont.getHeight();
		}

		int rowsVisible = this.viewHeight / bodyFont.getHeight();
		int rowsTotal;
		// The bar appears only when there are more items than viewHeight holds rows. For example,
		// 10 items, 6 visible and a 60-pixel bar give a 36-pixel thumb that moves through the
		// remaining 24 pixels as scrollTop goes from 0 to 4.
		if((rowsTotal = items.size()) > rowsVisible) {
			int barTop = top + 5;
			int barHeight = this.canvas.getHeight() - barTop - 10;
			int barX = this.canvas.getWidth() - 8;
			this.graphics.drawRect(barX, barTop, 3, barHeight);
			int thumbHeight = rowsVisible * barHeight / rowsTotal;
			int thumbY = barTop + (barHeight - thumbHeight) * this.scrollTop / (rowsTotal - rowsVisible);
			this.graphics.fillRect(barX, thumbY, 3, thumbHeight);
		}

		return y;
	}

	/**
	 * Records key codes from the canvas: 0 to 9 for number keys, -1 for any other key, which also
	 * cancels a waiting digit.
	 */
	public final void onKeyPressed(int keyCode) {
		if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			this.pendingDigit = keyCode - Canvas.KEY_NUM0;
		} else {
			this.pendingDigit = -1;
		}
	}

	// Returns the last digit key pressed (or -1) and clears it
	private int consumeDigit() {
		int digit = this.pendingDigit;
		if(this.pendingDigit >= 0 && this.pendingDigit <= 9) {
			this.pendingDigit = -1;
		}

		return digit;
	}

	/**
	 * Sets the palette from a message's color scheme: 0 matches the field defaults, 1 changes
	 * text, border and background, 2 changes only the border from theme 0, and any other value
	 * leaves the colors unchanged.
	 */
	private void applyTheme(int theme) {
		switch(theme) {
		case 0:
			this.textColor = 65280;
			this.borderColor = 255;
			this.warnColor = 8553090;
			this.dangerColor = 16711680;
			this.whiteColor = 16777215;
			this.backgroundColor = 0;
			return;
		case 1:
			this.textColor = 16777215;
			this.borderColor = 16777215;
			this.warnColor = 8553090;
			this.dangerColor = 16711680;
			this.whiteColor = 16777215;
			this.backgroundColor = 255;
			return;
		case 2:
			this.textColor = 65280;
			this.borderColor = 16777215;
			this.warnColor = 8553090;
			this.dangerColor = 16711680;
			this.whiteColor = 16777215;
			this.backgroundColor = 0;
		default:
		}
	}
}
