/*
 * Runs a game screen from one background thread. The loop in run polls the state field and ticks
 * the level world or the store screen every 100 ms. It also moves through the timed states, does
 * level loading on its own thread and draws each frame through a LayerManager centred on the
 * player. The command and key callbacks change state through setState and
 * pushStateAndPause/popState, and the loop acts on the change in its next pass. buildLayers needs
 * the world's sprite arrays and tileMap/tileOverlay to be filled first. STATE_QUIT drops every
 * reference and ends the loop.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import launcher.Launcher;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameView extends GameCanvas implements Runnable, CommandListener {
	public LevelManager world;
	private StoreScreen computerScreen;
	public LoadingScreen loadingScreen;
	/**
	 * Used only while the class initialises, to number the STATE_ constants 0 to 12 in the order
	 * they are declared (TITLE 0 through ERROR 12), so reordering the declarations renumbers them.
	 */
	private static int stateCounter = 0;
	public static final int STATE_TITLE = stateCounter++;
	public static final int STATE_LOAD_LEVEL = stateCounter++;
	public static final int STATE_CONTINUE = stateCounter++;
	public static final int STATE_NEXT_LEVEL = stateCounter++;
	public static final int STATE_LEVEL_INTRO = stateCounter++;
	public static final int STATE_PLAYING = stateCounter++;
	public static final int STATE_TERMINAL = stateCounter++;
	public static final int STATE_PAUSED = stateCounter++;
	public static final int STATE_LEVEL_START = stateCounter++;
	public static final int STATE_GAME_OVER = stateCounter++;
	public static final int STATE_EXIT_WAIT = stateCounter++;
	public static final int STATE_QUIT = stateCounter++;
	public static final int STATE_ERROR = stateCounter++;
	/**
	 * Frame counter shown only when showCps is set: clicksInSecond counts frames drawn since
	 * lastCpsTime, and lastCps keeps the count for the last whole second.
	 */
	private int lastCps;
	private int clicksInSecond;
	private long lastCpsTime = 0;
	private boolean showCps = false;
	/**
	 * Time of the last world or store tick, and also the base for the 100 ms frame pacing in run.
	 */
	private long lastFrameTime = System.currentTimeMillis();
	private long sleepTime;
	/**
	 * Top-left corner of the view window in world pixels, written by centerView and read by
	 * isOnScreen.
	 */
	private int viewX;
	private int viewY;
	private LayerManager layerManager;
	public TiledLayer tileMap;
	public TiledLayer tileOverlay;
	public int keyStates;
	public boolean selectHeld;
	private Command menuCommand;
	private Command statusCommand;
	private Command okCommand;
	public static Font smallFont;
	public static Font defaultFont;
	public static int smallFontHeight;
	public static int defaultFontHeight;
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	public int state;
	private boolean running;
	public boolean finished = false;
	/**
	 * Written by every setState call; the timed transitions in run measure from it.
	 */
	private long stateStartTime;
	/**
	 * Holds one saved state, not a stack; popState restores it.
	 */
	private int stateBeforePause;

	public GameView()
	{
		// Passing false keeps key events on, so keyPressed and keyReleased are called as well as
		// getKeyStates polling.
		super(false);
		this.running = true;
		this.setState(STATE_TITLE);
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.centerX = this.screenWidth / 2;
		this.centerY = this.screenHeight / 2;
		this.menuCommand = new Command("Menu", Command.BACK, 1);
		this.statusCommand = new Command("Status", Command.BACK, 1);
		this.okCommand = new Command("OK", Command.OK, 1);
		this.setCommandListener(this);
		this.createViews();
	}

	public final void startThread()
	{
		// Caches the heights that drawFrame uses for text layout before the loop can draw.
		smallFontHeight = smallFont.getHeight();
		defaultFontHeight = defaultFont.getHeight();
		Thread thread;
		(thread = new Thread(this)).start();
		thread.setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * InitComputerScreen
	 */
	public final void createComputerScreen(EnemySprite[] enemies) {
		
		// Built only once, so later calls keep the first store screen and ignore a new enemies
		// array.
		if ( computerScreen == null ) {
			try {
				computerScreen = new StoreScreen(this.getGraphics(), enemies);
				
			} catch (OutOfMemoryError oom) {
				Runtime runtime = java.lang.Runtime.getRuntime();
				String numFreeKB = "" + java.lang.Long.toString( runtime.freeMemory() / 1024 );
				PegasusMidlet.getInstance().showError("out of memory: canvas.initComputerScreen " + numFreeKB);
				System.err.println( oom );
			}
		}
	}

	private void createViews()
	{
		this.world = new LevelManager(this);
		this.loadingScreen = new LoadingScreen(this.getGraphics(), this);
	}

	public final void addMenuCommands()
	{
		this.addCommand(this.menuCommand);
		this.addCommand(this.statusCommand);
		this.repaint();
	}

	/**
	 * Append order is draw order: the LayerManager paints index 0 on top, so the doors are
	 * frontmost and tileMap, appended last, is the background under tileOverlay.
	 */
	public final void buildLayers()
	{
		this.clearLayers();
		this.layerManager = new LayerManager();

		int i;
		
		// APPEND THE DOORS TO THE LAYER MANAGER
		for (i = 0; i < this.world.doors.length; ++i) {
			this.layerManager.append(this.world.doors[i]);
		}

		int weaponNum;
		// APPEND THE WEAPONS (FROM INDEX 1) TO THE LAYER MANAGER
		for (weaponNum = 1; weaponNum < this.world.weapons.length; ++weaponNum) {
			this.layerManager.append(this.world.weapons[weaponNum]);
		}

		// APPEND THE PLAYER TO THE LAYER MANAGER
		this.layerManager.append(this.world.player);

		// APPEND THE PARTICLE EFFECTS TO THE LAYER MANAGER
		for (i = 0; i < this.world.effects.length; ++i) {
			this.layerManager.append(this.world.effects[i]);
		}

		// APPEND THE ENEMIES TO THE LAYER MANAGER
		for (i = 0; i < this.world.enemies.length; ++i) {
			this.layerManager.append(this.world.enemies[i]);
		}

		// APPEND THE PICKUPS TO THE LAYER MANAGER
		for (i = 0; i < this.world.pickups.length; ++i) {
			this.layerManager.append(this.world.pickups[i]);
		}

		// APPEND THE PROJECTILES TO THE LAYER MANAGER
		for (i = 0; i < this.world.projectiles.length; ++i) {
			this.layerManager.append(this.world.projectiles[i]);
		}

		// APPEND THE OBJECTS TO THE LAYER MANAGER
		for (i = 0; i < this.world.objects.length; ++i) {
			this.layerManager.append(this.world.objects[i]);
		}

		// APPEND THE TILE LAYERS TO THE LAYER MANAGER
		this.layerManager.append(this.tileOverlay);
		this.layerManager.append(this.tileMap);                

		// Needs world.player to be set; it sets the view window so the first frame is already
		// centred.
		this.centerView();
	}

	/**
	 * drawFrame and centerView use the manager, so buildLayers must run again before the next
	 * drawn frame.
	 */
	public final void clearLayers()
	{
		this.layerManager = null;
	}

	public final void run()
	{
		Graphics graphics = this.getGraphics();

		try {
			while (this.running) {
				long now;
				
				// Ticks only when 100 ms or more have passed since the last tick, so the world
				// updates at most 10 times a second however fast the loop spins.
				if (this.state == STATE_PLAYING && (now = System.currentTimeMillis()) - this.lastFrameTime >= 100L) {
					this.lastFrameTime = now;
					world.update();
				}

				// Shares lastFrameTime with the world tick, since only one of the two states can
				// be current.
				if (state == STATE_TERMINAL && (now = System.currentTimeMillis()) - this.lastFrameTime >= 100L) {
					lastFrameTime = now;
					computerScreen.update();
				}

				// Timed chain: LEVEL_START moves to LEVEL_INTRO after 1000 ms, and LEVEL_INTRO
				// moves to PLAYING after 1500 ms; each step measures from its own setState.
				if (this.state == STATE_LEVEL_INTRO && System.currentTimeMillis() - this.stateStartTime > 1500) {
					this.setState(STATE_PLAYING);
				}

				if (this.state == STATE_GAME_OVER && System.currentTimeMillis() - this.stateStartTime > 3000) {
					// Leaving GAME_OVER before showing the menu makes this branch fire once;
					// EXIT_WAIT is neither timed nor drawn.
					this.setState(STATE_EXIT_WAIT);
					PegasusMidlet.getInstance().showMainMenu();
				}

				if (this.state == STATE_LEVEL_START && System.currentTimeMillis() - this.stateStartTime > 1000) {
					this.setState(STATE_LEVEL_INTRO);
				}

				// Loading blocks this thread, with the menu commands removed until it ends. The
				// branch leaves state unchanged, so unless the world call sets a new state the
				// load repeats on the next pass.
				if (this.state == STATE_LOAD_LEVEL) {
					this.removeMenuCommands();
					this.loadingScreen.drawStatus(false);
					this.world.startNewGame(PegasusMidlet.getInstance().getSelectedLevel(), 0);
					this.addMenuCommands();
				} else if (this.state == GameView.STATE_CONTINUE) {
					this.removeMenuCommands();
					this.loadingScreen.drawStatus(false);
					this.world.restoreState();
					this.addMenuCommands();
				} else if (this.state == STATE_NEXT_LEVEL) {
					this.removeMenuCommands();
					this.loadingScreen.drawStatus(true);
					this.world.nextLevel();
					this.addMenuCommands();
				}

				// Drops the large references and asks for collection; running=false ends the loop
				// after this pass, and QUIT is left out of drawing below.
				if (this.state == STATE_QUIT) {
					this.world = null;
					this.tileMap = null;
					this.tileOverlay = null;
					this.computerScreen = null;
					this.layerManager = null;
					this.loadingScreen = null;
					Runtime.getRuntime().gc();
					this.running = false;
				}

				Vector lines;
				Font font;
				// Repeats on every pass while in error: it clears the screen to black and writes
				// the wrapped restart message in green, one font height per line.
				if (this.state == STATE_ERROR) {
					this.removeMenuCommands();
					this.addCommand(this.okCommand);
					graphics.setColor(0);
					graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
					graphics.setColor(0, 255, 0);
					lines = new Vector();
					lines.addElement(LocaleStrings.translate("Application.Restart"));
					font = graphics.getFont();
					Vector wrapped = GeneralUtils.wrapText(lines, this.screenWidth, font);
					int lineY = 0;

					for (int lineIndex = 0; lineIndex < wrapped.size(); ++lineIndex) {
						graphics.drawString(wrapped.elementAt(lineIndex).toString(), 0, lineY, Graphics.TOP | Graphics.LEFT);
						lineY += font.getHeight();
					}

					this.flushGraphics();
					this.repaint();
				}

				// Only gameplay-related states draw the level; the others idle at about 50 ms per
				// pass.
				if (this.state != STATE_PAUSED && this.state != STATE_EXIT_WAIT && this.state != STATE_TITLE && this.state != STATE_TERMINAL && this.state != STATE_QUIT && this.state != STATE_ERROR) {
					this.drawFrame(graphics);

					if (this.showCps) {
						if (System.currentTimeMillis() - this.lastCpsTime > 1000L) {
							this.lastCpsTime = System.currentTimeMillis();
							this.lastCps = this.clicksInSecond;
							this.clicksInSecond = 0;
						} else {
							++this.clicksInSecond;
						}
					}

					// Sleeps until 100 ms after the last tick, e.g. a tick at 1000 and now 1030
					// gives 70 ms. In states with no tick, such as LEVEL_INTRO, lastFrameTime
					// stops moving, so this is negative and the loop only yields between frames.
					this.sleepTime = this.lastFrameTime + 100L - System.currentTimeMillis();
					if (this.sleepTime > 0L) {
						try {
							Thread.sleep(this.sleepTime);
						} catch (InterruptedException e) {
							;
						}
					} else {
						Thread.yield();
					}
				} else {
					try {
						Thread.yield();
						Thread.sleep(50L);
					} catch (InterruptedException e) {
						;
					}
				}
			}
		} catch (Exception e) { 
			System.out.println("App exception: " + e);
			e.printStackTrace();
			// Any exception ends the loop, and the error message carries the state number.
			PegasusMidlet.getInstance().showError("Exception caught: canvas.run(): state = " + this.state + " :: "+ e.toString() );
		}

		// Only a quit marks the view finished; leaving the loop by exception goes back to the main
		// menu.
		if (this.state != STATE_QUIT) {
			PegasusMidlet.getInstance().showMainMenu();
		} else {
			this.finished = true;
		}
	}

	/**
	 * The argument is unused; each call redraws the loading progress.
	 */
	public final void refresh( int v )
	{
		loadingScreen.drawProgress();
		this.repaint();
	}

	private void centerView()
	{
		Layer player = this.world.player;
		// Puts the player's centre at the screen centre, e.g. a 16-wide player at x=100 on a
		// 240-wide screen gives 100+8-120 = -12.
		this.viewX = player.getX() + player.getWidth() / 2 - this.centerX;
		this.viewY = player.getY() + player.getHeight() / 2 - this.centerY;
		this.layerManager.setViewWindow(this.viewX, this.viewY, this.screenWidth, this.screenHeight);
	}

	private void drawFrame(Graphics g)
	{
		this.centerView();
		this.world.paint(g, this.layerManager);
		if (this.showCps) {
			g.drawString("cps: " + this.lastCps, 2, 15, Graphics.TOP | Graphics.LEFT);
		}

		if (this.state == STATE_LEVEL_INTRO) {
			// Text is drawn over the frame after the world paints, before flushGraphics pushes it
			// out.
			GeneralUtils.drawOutlinedText(g, "LEVEL " + this.world.levelNumber, this.centerX, this.centerY + smallFontHeight - 15, smallFont);
			GeneralUtils.drawOutlinedText(g, "GET READY...", this.centerX, this.centerY + smallFontHeight * 2 + 3 - 15, smallFont);
		}

		if (this.state == STATE_GAME_OVER) {
			GeneralUtils.drawOutlinedText(g, "GAME OVER", this.screenWidth / 2, this.screenHeight / 2 + smallFontHeight, smallFont);
		}

		this.flushGraphics();
	}

	public final void placeSprite(int tileX, int tileY, Sprite sprite, boolean center)
	{
		// Tiles count as 32 pixels here whatever tileMap's cell size is. The player or a centred
		// sprite sits in the middle of its tile: a 20x24 sprite at tile (3,2) goes to (102,68).
		int newX = tileX * 32;
		int newY = tileY * 32;
		
		if (sprite == this.world.player || center) {
			sprite.setPosition(newX + (32 - sprite.getWidth()) / 2, newY + (32 - sprite.getHeight()) / 2);
		} else {
			sprite.setPosition(newX, newY);
		}
	}

	public static void placeTileObject(int tileX, int tileY, Button button)
	{
		button.setOffset(tileX * 32, tileY * 32);
	}

	public static void placeSpriteAtTile(int tileX, int tileY, ActorSprite actor)
	{
		// Puts the reference pixel at the tile centre, e.g. tile (3,2) gives (112,80).
		actor.setRefPixelPosition(tileX * 32 + 16, tileY * 32 + 16);
	}

	public final boolean isOnScreen(Sprite sprite)
	{
		int spriteX = sprite.getX();
		int spriteY = sprite.getY();
		int spriteWidth = sprite.getWidth();
		int spriteHeight = sprite.getHeight();
		// Bounding-box overlap with the view from the last centerView; touching edges count as on
		// screen.
		return viewY + this.screenHeight >= spriteY && viewY <= spriteY + spriteHeight && viewX + this.screenWidth >= spriteX && viewX <= spriteX + spriteWidth;
	}

	public final int getTileWidth()
	{
		return this.tileMap.getCellWidth();
	}

	public final int getTileHeight()
	{
		return this.tileMap.getCellHeight();
	}

	public final void setState(int newState)
	{
		this.state = newState;
		this.stateStartTime = System.currentTimeMillis();
	}

	public final void pushStateAndPause()
	{
		this.stateBeforePause = this.state;
		this.setState(STATE_PAUSED);
	}

	public final void popState()
	{
		// Does nothing unless paused, so a stray resume cannot replace a live state.
		if (this.state != STATE_PAUSED) {
			return;
		}

		this.setState(this.stateBeforePause);
	}

	private void removeMenuCommands()
	{
		this.removeCommand(this.menuCommand);
		this.removeCommand(this.statusCommand);
		this.removeCommand(this.okCommand);
		this.repaint();
	}

	/**
	 * Show Computer Screen Here
	 * @param screenState
	 */
	public final void showComputerScreen(int screenState) {
		
		// Needs computerScreen to exist; screen states other than 100, 106 and 107 still remove
		// the commands but show nothing.
		this.removeMenuCommands();
		try {
			
			switch (screenState) {
			case 100 : {
				computerScreen.screenState = 100;
				computerScreen.show();
			} break;
			
			case 106 : {
				computerScreen.screenState = 106;
				computerScreen.showMission();
			} break;
			
			case 107 : {
				computerScreen.screenState = 107;
				computerScreen.showMissionSelect();
			} break;
			
			default:
				break;
			}
				
		} catch (OutOfMemoryError oom) {
			// Only logged, and state stays as the caller set it.
			System.err.println("Out of memory while activating computer screen.");
			System.out.println("Free/total memory: " + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());
		}
	}

	public final void keyPressed(int key)
	{
		// In the store screen the key is passed on with a fresh key-state snapshot; in STATE_ERROR
		// any key restarts through the launcher, as the OK command does.
		if (state == STATE_TERMINAL) {
			keyStates = getKeyStates();
			computerScreen.onKeyPressed(key);
		} else if (this.state == STATE_PLAYING) {
		
		} else if (this.state == STATE_ERROR) {
			PegasusMidlet.getInstance().destroyApp(true);
			Launcher.launch(4);
		}

		// Compares the device's key name text, so a device that names the key differently never
		// sets selectHeld.
		if (this.getKeyName(key).equals("SELECT")) {
			selectHeld = true;
		}
	}

	public final void keyReleased(int key)
	{
		if (this.state == STATE_TERMINAL) {
			// The result is discarded; the read only clears latched key states before clearKeys.
			this.getKeyStates();
			this.clearKeys();
		}

		// Releasing any key clears selectHeld, not only SELECT.
		this.selectHeld = false;
	}

	public final void clearKeys()
	{
		this.keyStates = 0;
		this.selectHeld = false;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Menu saves the state for popState before leaving the canvas, and Status opens the
		// mission page, 106, with keys reset.
		if (this.state == STATE_PLAYING) {
			if (command == this.menuCommand) {
				this.pushStateAndPause();
				PegasusMidlet.getInstance().showMainMenu();
			} else if (command == this.statusCommand) {
				this.setState(STATE_TERMINAL);
				this.showComputerScreen(106);
				this.keyStates = 0;
			}
		} else if (this.state == STATE_TERMINAL) {
			this.computerScreen.onCommand(command);
		}

		// Checked in every state, since OK is added only when the error screen is drawn.
		if (command == this.okCommand) {
			PegasusMidlet.getInstance().destroyApp(true);
			Launcher.launch(4);
		}

	}

	static {
		// Made when the class loads, so they exist before any instance calls startThread.
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}
}
