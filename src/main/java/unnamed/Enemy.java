/*
 * Defines an enemy sprite that chases a target sprite. The constructor picks stats, artwork and
 * frame sets from the type and the midlet's difficulty. update then runs once per tick: it
 * measures centre points, and on some random ticks it tests line of sight to the target. It then
 * either heads straight at the target or asks findPath for the next path node, steps toward that
 * point, and picks a pose from the move direction or, for turrets, from the bearing to the target.
 * Level, path table and tile layer references are static and shared by every enemy, and update
 * reloads them before any path or sight test runs. Health stays at zero until resetHealth, and
 * attack timing goes through startCooldown and isCoolingDown.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.util.Random;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class Enemy extends MobileSprite
{
	private static PegasusMidlet midlet;
	private static LevelManager level;
	/**
	 * Tile layer and its cell size in pixels, shared by all enemies and loaded lazily in update;
	 * isLineBlocked divides pixel coordinates by these.
	 */
	private static TiledLayer tileLayer;
	private static int cellWidth;
	private static int cellHeight;
	private Random random;
	private int speed;
	private Sprite target;
	/**
	 * update seeks when a random int modulo this is zero, so 2 means about every other tick and
	 * Integer.MAX_VALUE almost never.
	 */
	private int moveChance;
	private int baseMoveRate;

	/**
	 * Not set by the constructor; it stays 0 until resetHealth copies maxHealth in.
	 */
	public int health;
	private int maxHealth;
	public int type, category;
	/**
	 * Minimum gap in milliseconds between actions, checked by isCoolingDown against
	 * lastActionTime.
	 */
	private long cooldown;
	public int accuracy;
	private long lastActionTime;
	public int shotSpeed;
	public int damage = 0;
	public boolean active = false;
	public long timeStamp;
	/**
	 * Pose code, kept so a frame sequence is set only when the pose changes: walkers use 0 idle, 1
	 * up, 2 right, 3 down, 4 left; turrets use 1 to 8 for eight bearings.
	 */
	private int facing = 0;
	/**
	 * Next-hop table from the level: grid[a][b] is the node to move to from node a toward node b,
	 * and its length is the node count.
	 */
	private static int[][] grid;

	private int[] upFrames, downFrames, sideFrames;
	public boolean hasLineOfSight;

	/**
	 * Raised by every constructor call, so the next update of any enemy reloads the static level
	 * and tile references.
	 */
	private static boolean levelInit;
	private static boolean tileInit;

	private int dx = 0, dy = 0;

	/**
	 * Pixel point the enemy steers toward: the target's centre when visible, otherwise a path node
	 * from findPath.
	 */
	private int[] waypoint = new int[2];
	private boolean hasWaypoint = false;

	public int coinValue;

	/**
	 * Centre points written at the start of each update; being static, they are overwritten by
	 * every enemy and hold meaning only during one call.
	 */
	private static int selfX, selfY, targetX, targetY;

	/**
	 * Only difficulty 0, 1 and 2 are handled; any other difficulty leaves cooldown, damage,
	 * shot speed, accuracy and coins at zero. A stationary enemy gets moveChance
	 * Integer.MAX_VALUE, so it almost never seeks.
	 */
	public Enemy(Sprite target, int type, boolean stationary) 
	{
		// Starts from a blank 1x1 image; each case below swaps in its own sheet and frame size
		// before reference pixels are set from getWidth.
		super(GameSprites.blankImage, 1, 1, false);

		midlet = PegasusMidlet.getInstance();
		random = new Random();
		
		levelInit = true;
		tileInit = true;

		this.target = target;
		this.type = type;
		final int difficulty = PegasusMidlet.getInstance().getDifficulty();
		
		switch(this.type)
		{
			case 0: //simple droid
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 700;
						damage = 1;
						coinValue = 10;
						break;
					case 1:
						cooldown = 600;
						damage = 1;
						coinValue = 5;
						break;
					case 2:
						cooldown = 500;
						damage = 1;
						coinValue = 5;
						break;
				}

				maxHealth = 20;
				speed = 2;
				baseMoveRate = 2;
				category = 0;

				this.setImage(GameSprites.simpleDroidSprite.image, GameSprites.simpleDroidSprite.frameWidth, GameSprites.simpleDroidSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {1, 2, 3};
				upFrames = new int[] {8, 9, 10, 11};
				downFrames = new int[] {4, 5, 6, 7};

				break;
			}
			case 1: //droid w/plasma
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 2000;
						shotSpeed = 15;
						damage = 5;
						accuracy = 40;
						coinValue = 25;
						break;
					case 1:
						cooldown = 1500;
						shotSpeed = 15;
						damage = 10;
						accuracy = 40;
						coinValue = 20;
						break;
					case 2:
						cooldown = 1500;
						shotSpeed = 15;
						damage = 15;
						accuracy = 50;
						coinValue = 15;
						break;
				}

				maxHealth = 30;
				speed = 2;
				baseMoveRate = 3;
				category = 1;

				this.setImage(GameSprites.advancedDroidSprite.image, GameSprites.advancedDroidSprite.frameWidth, GameSprites.advancedDroidSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {0, 1, 2};
				upFrames = new int[] {7, 8, 9, 10};
				downFrames = new int[] {3, 4, 5, 6};

				break;
			}
			case 2: //plasma turret
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 1000;
						shotSpeed = 8;
						damage = 2;
						accuracy = 25;
						break;
					case 1:
						cooldown = 1000;
						shotSpeed = 8;
						damage = 3;
						accuracy = 25;
						break;
					case 2:
						cooldown = 700;
						shotSpeed = 10;
						damage = 5;
						accuracy = 40;
						break;
				}

				maxHealth = 30;
				speed = 0;
				baseMoveRate = 3;
				category = 1;
				coinValue = 0;

				this.setImage(GameSprites.turretSprite.image, GameSprites.turretSprite.frameWidth, GameSprites.turretSprite.frameHeight);
				// Sprite transforms pivot on the reference pixel, and update rotates turrets
				// toward the target, so they turn about this point.
				this.defineReferencePixel(15, 15);

				break;
			}
			case 3: //mech
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 1500;
						shotSpeed = 20;
						damage = 5;
						accuracy = 75;
						coinValue = 25;
						break;
					case 1:
						cooldown = 1200;
						shotSpeed = 20;
						damage = 7;
						accuracy = 75;
						coinValue = 20;
						break;
					case 2:
						cooldown = 1000;
						shotSpeed = 20;
						damage = 10;
						accuracy = 75;
						coinValue = 20;
						break;
				}

				maxHealth = 60;
				speed = 2;
				baseMoveRate = 2;
				category = 1;

				this.setImage(GameSprites.mechSprite.image, GameSprites.mechSprite.frameWidth, GameSprites.mechSprite.frameHeight);
				// Collision tests use a box inset 2px on the left and right and 3px on the top and
				// bottom from the frame.
				this.defineCollisionRectangle(2, 3, getWidth()-4, getHeight()-6);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {5, 6, 7, 8, 9, 10};
				upFrames = new int[] {11, 12, 13, 14, 15, 16};
				downFrames = new int[] {1, 2, 3, 4};

				break;
			}
			case 4: //advanced ixion
			{
				switch(difficulty) 
				{
					case 0:
						cooldown = 500;
						damage = 4;
						coinValue = 20;
						break;
					case 1:
						cooldown = 500;
						damage = 6;
						coinValue = 15;
						break;
					case 2:
						cooldown = 500;
						damage = 8;
						coinValue = 15;
						break;
				}

				maxHealth = 60;
				speed = 3;
				baseMoveRate = 2;
				cooldown = 500;
				damage = 7;
				category = 0;

				this.setImage(GameSprites.ixionDroidSprite.image, GameSprites.ixionDroidSprite.frameWidth, GameSprites.ixionDroidSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {1, 2, 3};
				upFrames = new int[] {8, 9, 10, 11};
				downFrames = new int[] {4, 5, 6, 7};

				break;
			}
			case 5: //basic ixion
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 2000;
						shotSpeed = 8;
						damage = 6;
						accuracy = 40;
						coinValue = 25;
						break;
					case 1:
						cooldown = 2000;
						shotSpeed = 8;
						damage = 8;
						accuracy = 50;
						coinValue = 20;
						break;
					case 2:
						cooldown = 2000;
						shotSpeed = 8;
						damage = 10;
						accuracy = 50;
						coinValue = 15;
						break;
				}

				maxHealth = 90;
				speed = 2;
				baseMoveRate = 2;
				category = 1;

				this.setImage(GameSprites.ixionBasicSprite.image, GameSprites.ixionBasicSprite.frameWidth, GameSprites.ixionBasicSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {0, 1, 2, 3};
				upFrames = new int[] {8, 9, 10, 11};
				downFrames = new int[] {4, 5, 6, 7};

				break;
			}
			case 6: //advanced ixion
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 1200;
						shotSpeed = 9;
						damage = 8;
						accuracy = 50;
						coinValue = 30;
						break;
					case 1:
						cooldown = 1000;
						shotSpeed = 9;
						damage = 12;
						accuracy = 50;
						coinValue = 25;
						break;
					case 2:
						cooldown = 1000;
						shotSpeed = 9;
						damage = 15;
						accuracy = 60;
						coinValue = 20;
						break;
				}

				maxHealth = 120;
				speed = 3;
				baseMoveRate = 2;
				category = 1;

				this.setImage(GameSprites.ixionAdvancedSprite.image, GameSprites.ixionAdvancedSprite.frameWidth, GameSprites.ixionAdvancedSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {0, 1, 2, 3};
				upFrames = new int[] {8, 9, 10, 11};
				downFrames = new int[] {4, 5, 6, 7};

				break;
			}
			case 7: //infected droid
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 1500;
						shotSpeed = 15;
						damage = 12;
						accuracy = 50;
						coinValue = 35;
						break;
					case 1:
						cooldown = 1500;
						shotSpeed = 15;
						damage = 15;
						accuracy = 50;
						coinValue = 30;
						break;
					case 2:
						cooldown = 1500;
						shotSpeed = 15;
						damage = 20;
						accuracy = 50;
						coinValue = 25;
						break;
				}

				maxHealth = 60;
				speed = 3;
				baseMoveRate = 3;
				category = 1;

				this.setImage(GameSprites.infectedDroidSprite.image, GameSprites.infectedDroidSprite.frameWidth, GameSprites.infectedDroidSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);

				sideFrames = new int[] {1, 2, 3};
				upFrames = new int[] {8, 9, 10, 11};
				downFrames = new int[] {4, 5, 6, 7};

				break;
			}
			case 8: //infected turret
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 1000;
						shotSpeed = 8;
						damage = 12;
						accuracy = 50;
						break;
					case 1:
						cooldown = 1000;
						shotSpeed = 8;
						damage = 15;
						accuracy = 50;
						break;
					case 2:
						cooldown = 1000;
						shotSpeed = 8;
						damage = 20;
						accuracy = 50;
						break;
				}

				maxHealth = 60;
				speed = 0;
				baseMoveRate = 3;
				category = 1;
				coinValue = 0;

				this.setImage(GameSprites.infectedTurretSprite.image, GameSprites.infectedTurretSprite.frameWidth, GameSprites.infectedTurretSprite.frameHeight);
				this.defineReferencePixel(15, 15);

				break;
			}
			case 9: //saboteur
			{
				switch(difficulty)
				{
					case 0:
						cooldown = 600;
						shotSpeed = 11;
						damage = 50;
						accuracy = 80;
						coinValue = 40;
						break;
					case 1:
						cooldown = 500;
						shotSpeed = 11;
						damage = 34;
						accuracy = 75;
						coinValue = 35;
						break;
					case 2:
						cooldown = 400;
						shotSpeed = 11;
						damage = 34;
						accuracy = 90;
						coinValue = 30;
						break;
				}

				maxHealth = 400;
				speed = 3;
				baseMoveRate = 1;
				category = 1;

				this.setImage(GameSprites.saboteurSprite.image, GameSprites.saboteurSprite.frameWidth, GameSprites.saboteurSprite.frameHeight);
				this.defineReferencePixel(getWidth()/2, 0);
				// The saboteur has no directional frames and is left out of the pose code in
				// update, so nextFrame just loops these two frames.
				this.setFrameSequence(new int[] {0, 1});

				break;
			}
		}

		if(stationary)
			moveChance = Integer.MAX_VALUE;
		else
			moveChance = baseMoveRate;
	}

	public final void update()
	{
		// Centres rather than top-left corners, so sprites of different sizes are compared by the
		// middle of their frames.
		selfX = getX() + (getWidth() / 2);
		selfY = getY() + (getHeight() / 2);
		targetX = target.getX() + (target.getWidth() / 2);
		targetY = target.getY() + (target.getHeight() / 2);

		if(levelInit)
		{
			level = midlet.getGameCanvas().world;
			grid = level.paths;
			levelInit = false;
		}

		if(tileInit)
		{
			tileLayer = midlet.getGameCanvas().tileOverlay;
			cellWidth = tileLayer.getCellWidth();
			cellHeight = tileLayer.getCellHeight();
			tileInit = false;
		}
 
		// Java's remainder keeps the sign of nextInt, so abs yields 0 to moveChance-1; e.g.
		// moveChance 3 and nextInt -7 give abs(-1)=1, so this tick takes the wander branch.
		if(Math.abs(random.nextInt() % moveChance) == 0)
		{
			hasLineOfSight = !isLineBlocked(selfX, selfY, targetX, targetY);

			if(hasLineOfSight)
			{
				waypoint[0] = targetX;
				waypoint[1] = targetY;
				// Clearing the flag forces a fresh findPath as soon as sight is lost again.
				hasWaypoint = false;
			}
			else
			{
				// Once the centre is in the same 32px tile as the path node, the node counts as
				// reached and a new one is planned.
				if(hasWaypoint && isSameTile(selfX, selfY, waypoint[0], waypoint[1])) //check enemy position vs intent
					hasWaypoint = false;

				if(!hasWaypoint)
				{
					// findPath returns a new array, so the old waypoint is replaced rather than
					// changed.
					waypoint = findPath(selfX, selfY, targetX, targetY);

					hasWaypoint = true;
				}
			}

			//seeking next waypoint
			if(selfX > waypoint[0])
				dx = -speed;
			else if(selfX < waypoint[0])
				dx = speed;
			else
				dx = 0;

			// Each axis moves by the full speed toward the waypoint, so steps stay diagonal until
			// one coordinate matches exactly.
			if(selfY > waypoint[1])
				dy = -speed;
			else if(selfY < waypoint[1])
				dy = speed;
			else
				dy = 0;

			// Turret types 2 and 8 only turn and never move.
			if(type != 2 && type != 8)
				moveWithCollision(dx, dy, false);
		}
		else
		{
			// On these ticks dx and dy keep their last values, so a walker keeps drifting the same
			// way unless the stationary branch below changes one axis.
			int direction = 0;

			//simple randomness
			if(moveChance == Integer.MAX_VALUE) //stationary
			{
				// About one roll in six picks a fresh direction from 0 to 4 and the rest keep the
				// facing; e.g. 42 divides by 6 and 42%5=2 sets dx to speed. Each case changes only
				// one axis, and direction 0 or any other value leaves both unchanged.
				direction = Math.abs(random.nextInt());

				if(direction % 6 == 0)
					direction = direction % 5;
				else
					direction = this.facing;

				switch(direction)
				{
					case 1: dy = -this.speed; break;
					case 2: dx = this.speed; break;
					case 3: dy = this.speed; break;
					case 4: dx = -this.speed; break;
				}
			}

			if(type != 2 && type != 8)
				moveWithCollision(dx, dy, false);
		}

		//TODO use a more elegant way of determining is something has a frame sequence
		if(type == 0 || type == 1 || type == 3 || type == 4 || type == 7 || type == 5 || type == 6)
		{
			// The idle frame is set only once when motion stops, since setting a sequence every
			// tick would restart the animation.
			if(dx == 0 && dy == 0 && facing != 0) //idle pose
			{
				setFrameSequence(new int[] {0});
				this.facing = 0;
			}
			else
			{
				// Horizontal motion decides the pose first, so diagonal steps show side frames;
				// moving right shows them mirrored.
				if(dx > 0)
				{
					if(facing != 2)
					{
						setFrameSequence(sideFrames);
						setTransform(TRANS_MIRROR);
						this.facing = 2;
					}
				}
				else if(dx < 0)
				{
					if(facing != 4)
					{
						setFrameSequence(sideFrames);
						setTransform(TRANS_NONE);
						this.facing = 4;
					}
				}
				else if(dy < 0)
				{
					if(facing != 1)
					{
						setFrameSequence(upFrames);
						this.facing = 1;
					}
				}
				else if(dy > 0)
					if(facing != 3)
					{
						setFrameSequence(downFrames);
						this.facing = 3;
					}
			}
		}
		else if(type == 2 || type == 8) //turrets don't move on their own
		{
			// Here dx and dy become the offset to the target rather than a step. A 15px band marks
			// the straight bearings: dx 10, dy -40 is north, while dx 40, dy -40 is north-east
			// with frame 1. If both are zero, no branch matches and the pose stays.
			dx = targetX - selfX;
			dy = targetY - selfY;

			if(Math.abs(dx) < 15 && dy < 0) //north
			{
				if(facing != 1)
				{
					setFrameSequence(new int[] {0});
					setTransform(TRANS_ROT270);
					this.facing = 1;
				}
			}
			else if(dx > 0 && Math.abs(dy) < 15) //east
			{
				if(facing != 3)
				{
					setFrameSequence(new int[] {0});
					setTransform(TRANS_NONE);
					this.facing = 3;
				}
			}
			else if(dx > 0 && dy < 0) //north-east
			{
				if(facing != 2)
				{
					setFrameSequence(new int[] {1});
					setTransform(TRANS_NONE);
					this.facing = 2;
				}
			}
			else if(dx > 0 && dy > 0) //south-east
			{
				if(facing != 4)
				{
					setFrameSequence(new int[] {1});
					setTransform(TRANS_ROT90);
					this.facing = 4;
				}
			}
			else if(Math.abs(dx) < 15 && dy > 0) //south
			{
				if(facing != 5)
				{
					setFrameSequence(new int[] {0});
					setTransform(TRANS_ROT90);
					this.facing = 5;
				}
			}
			else if(dx < 0 && Math.abs(dy) < 15) //west
			{
				if(facing != 7)
				{
					setFrameSequence(new int[] {0});
					setTransform(TRANS_ROT180);
					this.facing = 7;
				}
			}
			else if(dx < 0 && dy > 0) //south-west
			{
				if(facing != 6)
				{
					setFrameSequence(new int[] {1});
					setTransform(TRANS_ROT180);
					this.facing = 6;
				}
			}
			else if(dx < 0 && dy < 0) //north-west
			{
				if(facing != 8)
				{
					setFrameSequence(new int[] {1});
					setTransform(TRANS_ROT270);
					this.facing = 8;
				}
				
			}
		}
		// Turrets hold a single frame, so only moving types advance their animation.
		if(type != 2 && type != 8)
			nextFrame();
	}

	/**
	 * Takes the nearest node the enemy can see as start and the nearest node the target can see as
	 * end, then looks up the next hop in grid. Falls back to the start node when that hop is not
	 * visible. Returns a new two-element pixel array.
	 */
	private static int[] findPath(int fromX, int fromY, int toX, int toY)
	{
		final int[] nearestToStart = sortedNodesNear(fromX, fromY);
		int cursor = 0;
		int startX, startY, start;

		// Walks nodes from nearest outward; the cursor check stops after the last node, which is
		// then used even if blocked.
		do
		{
			startX = level.getPathX(nearestToStart[cursor]);
			startY = level.getPathY(nearestToStart[cursor]);
			start = nearestToStart[cursor++];
		}
		while(isLineBlocked(fromX, fromY, startX, startY) && cursor < grid.length);

		final int[] nearestToEnd = sortedNodesNear(toX, toY);
		cursor = 0;
		int endX, endY, end;

		do
		{
			endX = level.getPathX(nearestToEnd[cursor]);
			endY = level.getPathY(nearestToEnd[cursor]);
			end = nearestToEnd[cursor++];
		}
		while(isLineBlocked(toX, toY, endX, endY) && cursor < grid.length);

		int nextX, nextY;

		// When both ends share one node, the enemy heads straight to it.
		if(start == end)
		{
			nextX = level.getPathX(start);
			nextY = level.getPathY(start);
		}
		else
		{
			// The table holds a node index, which the level turns into pixel coordinates.
			int pathToUse = grid[start][end];

			nextX = level.getPathX(pathToUse);
			nextY = level.getPathY(pathToUse);

			if(isLineBlocked(fromX, fromY, nextX, nextY)) //in case next node still gets blocked
			{
				nextX = level.getPathX(start);
				nextY = level.getPathY(start);
			}
		}

		int[] result = new int[2];
		result[0] = nextX;
		result[1] = nextY;

		return result;
	}

	/**
	 * Insertion sort of all path nodes by squared distance to (x, y), which keeps the same order
	 * as true distance without a square root. Rows are {index, distSqrd}, and the index column is
	 * returned. insertPoint is the first filled row with an equal or larger distance, or index if
	 * there is none; e.g. distances 9 then 4 give node 1 insertPoint 0.
	 */
	private static int[] sortedNodesNear(int x, int y)
	{
		int diffX, diffY, distSqrd;
		int[][] sorted = new int[grid.length][];
		int insertPoint;

		for(int index=0; index<grid.length; index++)
		{
			int gridX = level.getPathX(index);
			int gridY = level.getPathY(index);

			diffX = x - gridX;
			diffY = y - gridY;
			distSqrd = diffX*diffX + diffY*diffY;

			if(index == 0)
				sorted[index] = new int[] {index, distSqrd};
			else
			{
				insertPoint = 0;

				while(insertPoint < index) 
				{
					if(distSqrd <= sorted[insertPoint][1])
						break;

					insertPoint++;
				}

				// index-1 is the last filled row; rows from index onward are still null.
				sorted = GeneralUtils.insertRow(sorted, new int[] {index, distSqrd}, insertPoint, index-1);
			}
		}

		return GeneralUtils.column(sorted, 0);
	}
	
/**
 * Reports whether a non-zero cell of the tile layer lies between the two points. In the
 * same-column and same-row cases the endpoint tiles are skipped, so adjacent tiles in a column or
 * row never block.
 */
private static boolean isLineBlocked(int x1, int y1, int x2, int y2)
	{
		boolean isWallInSegment = false;

		//tile coordinates of both points
		int col1 = x1/cellWidth;
		int row1 = y1/cellHeight;
		int col2 = x2/cellWidth;
		int row2 = y2/cellHeight;

		//vertical check
		if(col1 == col2)
		{
			//always iterate from top to bottom
			int start, finish, col;
			
			if(y1 < y2)
			{
				col = col1;
				start = row1;
				finish = row2;
			}
			else
			{
				col = col2;
				start = row2;
				finish = row1;
			}

			// Only rows strictly between the endpoints are tested, and the loop stops at the first
			// wall.
			for(int i=start+1; !isWallInSegment && i<finish; i++)
				isWallInSegment = tileLayer.getCell(col, i)!=0;
		}
		else if(row1 == row2) //horizontal check
		{
			int start, finish, row;

			if(x1 < x2)
			{
				row = row1;
				start = col1;
				finish = col2;
			}
			else
			{
				row = row2;
				start = col2;
				finish = col1;
			}

			for(int i=start+1; !isWallInSegment && i<finish; i++)
				isWallInSegment = tileLayer.getCell(i, row)!=0;
		}
		else //diagonal check
		{
			// Different columns guarantee that x1 differs from x2, so the interpolation below
			// never divides by zero.
			int startX, startY, finishX, finishY;

			if(x1 < x2)
			{
				startX = x1;
				startY = y1;
				finishX = x2;
				finishY = y2;
			}
			else
			{
				startX = x2;
				startY = y2;
				finishX = x1;
				finishY = y1;
			}
			
			int y, col;
			
			//sample every 4px along the segment
			for(int i=startX+4; !isWallInSegment && i<finishX; i+=4)
			{
				// Integer interpolation: from (0, 0) to (40, 20), the sample at x=4 gives
				// y=20*4/40=2, which is then mapped to a tile row.
				y = ((finishY-startY)*(i-startX))/(finishX-startX) + startY;
				
				col = i/cellWidth;
				
				int row = y/cellHeight;
				isWallInSegment = (tileLayer.getCell(col, row)!=0);
			}
		}
		
		return isWallInSegment;
	}
	
	/**
	 * Ignores cellWidth and cellHeight; e.g. (70, 10) and (95, 31) share tile column 2 and row 0,
	 * so this returns true.
	 */
	private static boolean isSameTile(int x1, int y1, int x2, int y2) //real coordinates. assumes 32px cells
		{
			if(x1/32==x2/32 && y1/32==y2/32) //TODO use some level parameter
				return true;
			else
				return false;
		}

	public final void show()
	{
		active = true;
		setVisible(true);
	}
	
	/**
	 * Clears only the active flag; visibility is not changed here.
	 */
	public final void hide()
	{
		active = false;
	}

	/**
	 * The only place health is set to a full value; the constructor leaves it at 0.
	 */
	public final void resetHealth()
	{
		this.health = this.maxHealth;
	}

	/**
	 * A negative amount lowers health. Types 5 and 6 show damage bands by integer percent lost:
	 * with maxHealth 90, health 80 loses 11% and shows frames 4 and 5, and health 50 loses 44% and
	 * shows 2 and 3. Above 66% with health still positive, the sequence is unchanged.
	 */
	public final void adjustHealth(final int amount)
	{
		health += amount;

		if(type == 5 || type == 6)
		{
			int lostHealth = (maxHealth-health)*100;
			int percentLost = lostHealth/maxHealth;

			if(percentLost > 33 && percentLost <= 66)
			{
				// Passing null first restores the default sequence before the band's two-frame
				// loop is set.
				this.setFrameSequence(null);
				this.setFrameSequence(new int[] {2, 3});
			}
			else if(percentLost > 0 && percentLost <= 33)
			{
				this.setFrameSequence(null);
				this.setFrameSequence(new int[] {4, 5});
			}
			else if(health <= 0 && getFrameSequenceLength() < 3) //only once
			{
				// Health at or below zero makes percentLost at least 100, so only this branch
				// matches; once set, the sequence length is 7, so it is never set again.
				this.setFrameSequence(null); 
				this.setFrameSequence(new int[] {6, 6, 7, 7, 8, 8, 8});
			}
		}
	}

	/**
	 * lastActionTime starts at 0, so this is false before the first startCooldown; with cooldown
	 * 700 and a start at t, it is true at t+500 and false from t+700.
	 */
	public final boolean isCoolingDown()
	{
		if((System.currentTimeMillis()-lastActionTime) < cooldown)
			return true;
		else
			return false;
	}

	public final void startCooldown()
	{
		lastActionTime = System.currentTimeMillis();
	}

	/**
	 * Also ends the stationary setting, since moveChance drops from Integer.MAX_VALUE to the
	 * type's base rate.
	 */
	public final void resetMoveRate()
	{
		moveChance = baseMoveRate;
	}
}
