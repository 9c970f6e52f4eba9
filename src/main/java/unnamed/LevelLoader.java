/*
 * Reads a level's key/value properties and turns them into the game's tile layers, enemies,
 * triggers, doors, objects, waypoints, shop item list and text screens. The constructor loads the
 * table into a static field that every read helper uses. Most reads remove the key once read, so
 * each value is consumed by its first read. loadEntities builds the entities in the level manager
 * and keeps the parsed spec arrays that placeEntities later reads for positions, so it must run
 * first; release then drops the specs and the table. The static loadPathInfo and loadText parse
 * the same table, and getWaypoints needs loadPathInfo to have run first.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * Extends PropertyLoader for the inherited loadProperties, which the constructor uses to obtain
 * the level table; all parsing below goes through readString and readInt on that table.
 */
public final class LevelLoader extends PropertyLoader {
	private PegasusMidlet midlet;
	private GameView world;
	private LevelManager entities;
	
	/**
	 * Static, so the static readers and parsers share one table; each new LevelLoader replaces it,
	 * and after release sets it to null any further read needs a new loader.
	 */
	private static Hashtable properties;

	// Parsed entity records
	private UnitInfo[] enemySpecs;
	/**
	 * The parsed specs are kept between loadEntities and placeEntities, which places each built
	 * entity at the column and row recorded in these records.
	 */
	private DataRecord[] triggerSpecs;
	private PathNode[] doorSpecs;
	private ItemEntry[] objectSpecs;
	
	/**
	 * Tile size in pixels and map size in tiles are set by loadTileLayers; mapWidthTiles and
	 * mapHeightTiles also size the arrays loadTileMap builds, so they must be read before it runs.
	 */
	private int tileWidth, tileHeight;
	private int mapWidthTiles, mapHeightTiles;
	/**
	 * Set to 32 in loadEntities; grid values from trigger specs are multiplied by these, so a
	 * trigger at column 5 gets x = 160. Both are zero until loadEntities runs.
	 */
	private int cellWidth, cellHeight;
	
	/**
	 * enemyCount also serves as the offset where file triggers start in the trigger array, since
	 * enemy spawn triggers fill slots 0 to enemyCount - 1.
	 */
	private int enemyCount, triggerCount, doorCount;
	
	/**
	 * Static square table filled by loadPathInfo; getWaypoints makes one waypoint per row of it.
	 */
	private static int[][] pathInfo;

	/**
	 * Load level data based on the given resource file name.
	 * 
	 * @param fileName Name of the resource or data file
	 */
	public LevelLoader(String fileName) {
		// loadProperties assigns the static table, so static methods such as loadText and
		// loadPathInfo read the file loaded by the most recent construction. The midlet, canvas
		// and level manager are cached for the instance methods that build and place entities.
		PegasusMidlet.getInstance().addMessage("read level hash");
		properties = loadProperties(fileName);
		PegasusMidlet.getInstance().addMessage("get variables");
		midlet = PegasusMidlet.getInstance();		
		world = midlet.getGameCanvas();
		entities = midlet.getGameCanvas().world;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Initialization Methods
	////////////////////////////////////////////////////////////////////////////
	
	/** Defines the tile width and height, tile map width and height, then 
	 * fills the TiledLayers with tile values from the matching strings
	 * in the hash table. */
	public final void loadTileLayers() {
		// Each readInt removes its key, so a second call on the same table would not find these
		// values. Width and height must be set before loadTileMap, which sizes its arrays from
		// them.
		tileWidth = readInt("tile width");
		tileHeight = readInt("tile height");
		mapWidthTiles = readInt("map width tiles");
		mapHeightTiles = readInt("map height tiles");
		
		// Clearing the field first drops the old layer's reference before the replacement is
		// allocated; both layers share the same tile image and dimensions.
		world.tileMap = null;
		world.tileMap = new TiledLayer(mapWidthTiles, mapHeightTiles, GameSprites.tileImage, tileWidth, tileHeight);
		
		world.tileOverlay = null;
		world.tileOverlay = new TiledLayer(mapWidthTiles, mapHeightTiles, GameSprites.tileImage, tileWidth, tileHeight);

		// Fill the tile map from the int[][] returned by loadTileMap()
		int[][] backgroundMap = loadTileMap("background");
		// The array is indexed [row][column] while setCell takes the column first, so j is the row
		// and i the column; the length of row 0 stands for every row because loadTileMap gives
		// each row mapWidthTiles entries.
		for (int j=0; j < backgroundMap.length; j++) {
			for (int i=0; i < backgroundMap[0].length; i++) {
				world.tileMap.setCell(i, j, backgroundMap[j][i]);
			}
		}
		
		// Fill the barrier layer from the int[][] returned by loadTileMap()
		int[][] barrierMap = loadTileMap("barrier");
		// The barrier layer goes to tileOverlay and is filled the same way, from keys such as
		// "barrier map row0".
		for (int j=0; j < barrierMap.length; j++) {
			for (int i=0; i < barrierMap[0].length; i++) {
				world.tileOverlay.setCell(i, j, barrierMap[j][i]);
			}
		}
	}
	
	/**
	 * Defines the entity arrays sizes based on data read from the file,
	 * then load the entities into their respective arrays 
	 * in the level manager */
	public final void loadEntities() {
		// The cell size is fixed here rather than read from the file; it converts the grid
		// positions in trigger specs to pixel coordinates.
		cellWidth = 32;
		cellHeight = 32;
		
		// There is one flag per enemy sprite set, so each set is loaded at most once per call,
		// however many enemies share its type.
		boolean loadedSimpleDroid = false;
		boolean loadedAdvDroid = false;
		boolean loadedTurret = false;
		boolean loadedMech = false;
		boolean loadedIxionDroid = false;
		boolean loadedIxionBasic = false;
		boolean loadedIxionAdvanced = false;
		boolean loadedInfDroid = false;
		boolean loadedInfTurret = false;
		boolean loadedSaboteur = false;
		
		String type;
		int enemyType;
		
		enemyCount = readInt("number of enemies");  	
		triggerCount = readInt("number of triggers");  	
		// The trigger array holds both kinds: enemy spawn triggers in slots 0 to enemyCount - 1
		// and file triggers after them, written by loadTriggers.
		entities.setEnemies(new Enemy[enemyCount]);
		entities.setTriggers(new Button[enemyCount + triggerCount]);
		enemySpecs = new UnitInfo[enemyCount];
		
		for (int i=0; i < enemyCount; i++) {
			// Keys run from "enemy 0" up to "enemy N-1", where N is the count read above.
			enemySpecs[i] = parseEnemySpec("enemy " + i);
			type = enemySpecs[i].type;
			
			// Maps the type string to the numeric enemy type given to Enemy. The numbers do not
			// follow the order of the checks; for example "combat mech" is 3 and "turret" is 2.
			if (type.equals("simple")) {
				enemyType = 0;
				
				if (!loadedSimpleDroid) {
					loadedSimpleDroid = true;					
					GameSprites.loadSimpleDroidSprite();
				}
			}
			else if (type.equals("security")) {
				enemyType = 1;

				if (!loadedAdvDroid) {
					loadedAdvDroid = true;					
					GameSprites.loadAdvancedDroidSprite();
				}
			}
			else if (type.equals("combat mech")) {
				enemyType = 3;
				
				if (!loadedMech) {
					loadedMech = true;					
					GameSprites.loadMechSprite();
				}
			}
			else if (type.equals("turret")) {
				enemyType = 2;
				
				if (!loadedTurret) {
					loadedTurret = true;					
					GameSprites.loadTurretSprite();
				}
			}
			else if (type.equals("ixion droid")) {
				enemyType = 4;
				
				if (!loadedIxionDroid) {
					loadedIxionDroid = true;               
					GameSprites.loadIxionDroidSprite();
				}
			}
			else if (type.equals("ixion basic")) {
				enemyType = 5;
				
				if (!loadedIxionBasic) {
					loadedIxionBasic = true;               
					GameSprites.loadIxionBasicSprite();
				}
			}
			else if (type.equals("ixion advanced")) {
				enemyType = 6;
				
				if (!loadedIxionAdvanced) {
					loadedIxionAdvanced = true;               
					GameSprites.loadIxionAdvancedSprite();
				}
			}
			else if (type.equals("mod advanced droid")) {
				enemyType = 7;
				
				if (!loadedInfDroid) {
					loadedInfDroid = true;               
					GameSprites.loadInfectedDroidSprite();
				}
			}
			else if (type.equals("mod turret")) {
				enemyType = 8;
				
				if (!loadedInfTurret) {
					loadedInfTurret = true;               
					GameSprites.loadInfectedTurretSprite();
				}
			}
			else if (type.equals("saboteur")) {
				enemyType = 9;
				
				if (!loadedSaboteur) {
					loadedSaboteur = true;               
					GameSprites.loadSaboteurSprite();
				}
			}
			else {  // Unrecognized type or "" (not specified)
				// No sprite is loaded for -1, but the Enemy is still created with it.
				enemyType = -1;
			}

			// Each Enemy gets the player reference and the stationary flag; its position is
			// applied later by placeEntities through spawnEnemy.
			entities.setEnemy(i, new Enemy(entities.player,
					enemyType, enemySpecs[i].stationary));
			
			// Trigger to spawn the enemy
			int x = enemySpecs[i].triggerWidth * cellWidth;
			int y = enemySpecs[i].triggerHeight * cellHeight;
			// In this file kind 3 appears only here, since loadTriggers uses 1, 2 and 4 to 15. The
			// trigger width and height fields are scaled by the cell size, so 4 and 2 give 128 and
			// 64; the enemy's column and row are passed as well.
			entities.setTrigger(i, new Button(x, y, 3, 
					enemySpecs[i].triggerEnabled, enemySpecs[i].col, 
					enemySpecs[i].row));
		}

		// Runs after the enemy loop so that enemyCount is set as the offset, and so that its
		// duplicate pass sees both spawn and file triggers.
		loadTriggers();
		
		// Doors keep their own array; keys run from "door 0" upward, and each becomes a
		// ToggleSprite built from its type, color and toggled values.
		doorCount = readInt("number of doors");  	
		entities.setDoors(new ToggleSprite[doorCount]);
		doorSpecs = new PathNode[doorCount];

		for (int i=0; i < doorCount; i++) {
			doorSpecs[i] = parseDoorSpec("door " + i);

			entities.setDoor(i, new ToggleSprite(doorSpecs[i].type, 
					doorSpecs[i].color, doorSpecs[i].toggled));
		}
		
		// Objects have no count key; loadObjects finds the end of the list itself.
		loadObjects();
	}
	
	/** Trigger entries are placed in the trigger array after
	 * the enemy spawn triggers. */
	private void loadTriggers() {
		// Every kind below passes the grid position scaled by the cell size, the kind number and
		// the repeat flag, and the extra arguments follow what parseTriggerSpec reads for that
		// type. A type string not listed here gets no Button from this method.
		String type;

		triggerSpecs = new DataRecord[triggerCount];

		for (int i=0; i < triggerCount; i++) {
			triggerSpecs[i] = parseTriggerSpec("trigger " + i);
			type = triggerSpecs[i].type;

			// Store triggers carry the enabled flag from field 6, e.g. "store, 0, 0, 3, 4, true,
			// false" gives x 96, y 128, kind 1, repeating and disabled.
			if (type.equals("store")) {
				entities.setTrigger(i + enemyCount,
						new Button(triggerSpecs[i].x * cellWidth,
						triggerSpecs[i].y * cellHeight, 
						1, triggerSpecs[i].repeat,
						triggerSpecs[i].enabled));
			}
			else if (type.equals("message")) {
				entities.setTrigger(i + enemyCount,
						new Button(triggerSpecs[i].x * cellWidth,
						triggerSpecs[i].y * cellHeight, 
						2, triggerSpecs[i].repeat,
						triggerSpecs[i].text));
			}
			else if (type.equals("level end")) {
				entities.setTrigger(i + enemyCount,
						new Button(triggerSpecs[i].x * cellWidth,
						triggerSpecs[i].y * cellHeight, 
						4, triggerSpecs[i].repeat));
			}
			else if (type.equals("enable enemy")) {
				entities.setTrigger(i + enemyCount,
						new Button(triggerSpecs[i].x * cellWidth,
						triggerSpecs[i].y * cellHeight, 
						5, triggerSpecs[i].repeat,
						triggerSpecs[i].target));
			}
			else if (type.equals("enable trigger")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			6, triggerSpecs[i].repeat,
            			triggerSpecs[i].target));
			}
			else if (type.equals("disable trigger")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			7, triggerSpecs[i].repeat,
            			triggerSpecs[i].target));
			}
			else if (type.equals("door")) {
            	// Door triggers pass the target and then the long bits, in the order the file
            	// holds them. Object triggers below hold bits before target in the file but still
            	// pass the target first here.
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			8, triggerSpecs[i].repeat,
            			triggerSpecs[i].target,
            			triggerSpecs[i].bits));
			}
			else if (type.equals("object")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			9, triggerSpecs[i].repeat,
            			triggerSpecs[i].target,
            			triggerSpecs[i].indices,
            			triggerSpecs[i].bits));
			}
			else if (type.equals("aggrevate")) {
				entities.setTrigger(i + enemyCount,
						new Button(triggerSpecs[i].x * cellWidth,
						triggerSpecs[i].y * cellHeight, 
						10, triggerSpecs[i].repeat,
						triggerSpecs[i].target));
			}
			else if (type.equals("kill droids")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			11, triggerSpecs[i].repeat));
			}
			else if (type.equals("kill ixions")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			12, triggerSpecs[i].repeat));
			}
			else if (type.equals("change mission")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			13, triggerSpecs[i].repeat,
            			triggerSpecs[i].text));
			}
			else if (type.equals("unlock")) {
				entities.setTrigger(i + enemyCount,
						new Button(triggerSpecs[i].x * cellWidth,
						triggerSpecs[i].y * cellHeight, 
						14, triggerSpecs[i].repeat,
						triggerSpecs[i].target,
						triggerSpecs[i].indices));
			}
			else if (type.equals("dead mans")) {
            	entities.setTrigger(i + enemyCount,
            			new Button(triggerSpecs[i].x * cellWidth,
            			triggerSpecs[i].y * cellHeight, 
            			15, triggerSpecs[i].repeat,
            			triggerSpecs[i].target,
            			triggerSpecs[i].indices));
			}
		}
		
		// Called last, once every slot is filled, so the labels of spawn and file triggers are
		// compared together.
		removeDuplicateEntries();
	}
	
	/** Walks the trigger array from the end and clears the flag of each
	 * trigger whose non-empty label already appeared on a later trigger */
    private void removeDuplicateEntries() {
        // Scanning from the highest index keeps the flag on the last trigger with a given label.
        // For example, if triggers 2 and 5 both carry "A", slot 5 records the label first and slot
        // 2 then has its flag cleared.
        Button[] t = entities.triggers;
        String label;
        boolean duplicate;
                
        Vector labelHolder = new Vector();
         
        for (int i=t.length-1; i >= 0; i--) {
        	if (!(label = t[i].label).equals("")) {
                duplicate = false;
                
                // Linear search over the labels seen so far, so the cost grows with the square of
                // the number of labelled triggers.
                for (int j=0; j < labelHolder.size(); j++) {
                    if (labelHolder.elementAt
                    		(j).toString().equals(label)) {                
                        entities.clearTriggerFlag(i);
                        duplicate = true;
                        break;
                    }
                }
                
                if (!duplicate) {
                    labelHolder.addElement(label);
                }
        	}
        }								
	}

    /**
     * Reads "object 0", "object 1" and so on into a Vector until the first gap, so an object
     * listed after a missing or empty-type entry is never read. The object types then map to
     * sprite numbers, with each sprite set loaded once.
     */
    private void loadObjects() {
        Vector temp = new Vector();
        ItemEntry tempSpec;
        
		boolean loadedPPlant = false;
		boolean loadedInfPPlant = false;
		boolean loadedConduit = false;
		boolean loadedDefense = false;
		boolean loadedEvilCore = false;
		boolean loadedMessage = false;
		boolean loadedStore = false;
		
	    boolean found = false;
	    String type;
        int i = 0;
        
        // Read objects until an entry with an empty label is returned
        do {
        	tempSpec = parseObjectSpec("object " + i);

            // An empty type comes from parseObjectSpec when the key is absent, or from an entry
            // whose first field is blank.
            if (tempSpec.type.length() == 0) {
            	found = true;
            }
            else {
            	temp.addElement(tempSpec);	
            	i += 1;
            }
        }while(found == false);        

        // After the read loop, i equals the number of objects found, which sizes both arrays; with
        // none found they are empty and the second loop does nothing.
        int objectType = -1;
        entities.setObjects(new ActorSprite[i]);
        objectSpecs = new ItemEntry[i];
        
        for (i=0; i < objectSpecs.length; i++) {
            objectSpecs[i] = (ItemEntry)temp.elementAt(i);
            type = objectSpecs[i].type;
            
            // As with the enemy types, the numbers do not follow the order of the checks:
            // "infected powerplant" is 8 while "conduit" is 1. An unmatched type gives -1 and
            // loads no sprite.
            if (type.equals("powerplant")) {
                objectType = 0;
                
                if (!loadedPPlant) {
                    loadedPPlant = true;
                    GameSprites.loadPowerPlantSprite();
                }
            }
            else if (type.equals("infected powerplant")) {
                objectType = 8;
                
                if (!loadedInfPPlant) {
                    loadedInfPPlant = true;
                    GameSprites.loadInfectedPowerPlantSprite();
                }
            }
            else if (type.equals("conduit")) {
                objectType = 1;
                
                if (!loadedConduit) {
                    loadedConduit = true;
                    GameSprites.loadConduitSprite();
                }
            }
            else if (type.equals("defense system")) {
                objectType = 3;
                
                if (!loadedDefense) {
                    loadedDefense = true;
                    GameSprites.loadDefenseSystemSprite();
                }
            }
            else if (type.equals("evil core")) {
                objectType = 7;
                
                if (!loadedEvilCore) {
                    loadedEvilCore = true;
                    GameSprites.loadEvilCoreSprite();
                }
            }
            else if (type.equals("message")) {
                objectType = 5;
                
                if (!loadedMessage) {
                    loadedMessage = true;
                    GameSprites.loadMessageSprite();
                }
            }
            else if (type.equals("store")) {
                objectType = 6;
                
                if (!loadedStore) {
                    loadedStore = true;
                    GameSprites.loadStoreSprite();
                }
            }
            else {  // Unrecognized type
                objectType = -1;
            }
            
            // Each ActorSprite gets its sprite number, on state and rotation; its column and row
            // are applied in placeEntities.
            entities.setObject(i, new ActorSprite(objectType,
            		objectSpecs[i].on, objectSpecs[i].rotation));
        }		
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// Game Methods
	/////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Reads one waypoint for each row of the loaded path info.
	 * @return PathNode2 array holding the waypoint coordinates
	 */
	public final PathNode2[] getWaypoints() {
		// pathInfo must already be set by loadPathInfo, because its row count decides how many
		// waypoints are read; keys run from "waypoint 0" upward.
		int num = pathInfo.length;
		PathNode2[] path = new PathNode2[num];

		for (int i=0; i < num; i++) {
			path[i] = loadWaypoint(i);			
		}
		
		return path;
	}
	
	/**
	 * Needs loadEntities first, since it reads the spec arrays and counts filled there, and it
	 * must come before release clears them. The player location is read as a comma pair and
	 * removed from the table.
	 */
	public final void placeEntities() {
		int[] location = readIntPair("player location");
		world.placeSprite(location[0], location[1], entities.player, true);				
		
		// Each enemy is spawned with its own column and row, plus the separate trigger column and
		// row, its visibility and its delay from the spec.
		for (int i=0; i < enemyCount; i++) {
			entities.spawnEnemy(i, enemySpecs[i].col, enemySpecs[i].row, 
					enemySpecs[i].triggerCol, enemySpecs[i].triggerRow, 
					enemySpecs[i].visible, enemySpecs[i].delay);
		}

		// Every file trigger, whatever its type, passes its targetId, delay and text along with
		// indices 0 to triggerCount - 1.
		for (int i=0; i < triggerCount; i++) {
			entities.placeMessageTrigger(i,
					triggerSpecs[i].targetId,
					triggerSpecs[i].delay,
					triggerSpecs[i].text);
		}

		for (int i=0; i < doorCount; i++) {
        	entities.placeDoor(i, doorSpecs[i].column, doorSpecs[i].row);
		}
		
		// objectSpecs.length stands for the object count, since loadObjects keeps no separate
		// counter.
		for (int i=0; i < objectSpecs.length; i++) {
        	entities.placeObject(i, objectSpecs[i].col, 
        			objectSpecs[i].row);
		}
	}
	
	/** Gets the available item indices from the level file properties hash.
	 * Item 7 is left out while the player's shield is active. */
	public final Vector getAvailableItems() {
		// The count and each "item index N" key are removed as they are read, so the list comes
		// from the first call on a given table. Indices are returned as strings and parsed only
		// while the shield is active, so "7" and "07" are both left out in that case.
		Vector items = new Vector();
		String index;
		int length = readInt("number of available items");
		boolean noShield = entities.player.shieldActive;
		
		for (int i=0; i < length; i++) {
			index = readString("item index " + i, true);
			
			if (noShield) {
				if (Integer.parseInt(index) != 7) {
					items.addElement(index);
				}
			}
			else { items.addElement(index); }
		}
		
		return items;
	}

	////////////////////////////////////////////////////////////////////////////
	// Release Method
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Allow existing data structures to be garbage collected so
	 * that new values may be loaded from the level file hashtable.
	 */
	public final void release() {
		// pathInfo is static and is not cleared here, so getWaypoints keeps using the last parsed
		// table; the tile sizes and counts also keep their values.
		enemySpecs = null;
		triggerSpecs = null;
		doorSpecs = null;
		objectSpecs = null;
		properties = null;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Hashtable Read Methods
	/////////////////////////////////////////////////////////////////////////////

	/** Looks up a string in the level properties and optionally
	 * removes the key afterwards */
	private static String readString(String key, boolean remove) {
		// Callers treat a returned string equal to the key as meaning the key is absent, as in
		// loadPathInfo, loadText and parseObjectSpec. loadText passes false, so its keys stay in
		// the table after reading.
		String string = (GameData.lookupString(key, properties));
		if (remove) properties.remove(key);
		return string;
	}
	
	/**
	 * Unlike readString, this always removes the key, so each integer setting is consumed by its
	 * first read.
	 */
	private static int readInt(String key) {
		int num = GameData.lookupInt(key, properties);
		properties.remove(key);
		return num;
	}
	
	////////////////////////////////////////////////////////////////////////////
    // File Reading Methods
    ////////////////////////////////////////////////////////////////////////////
	
	private int[][] loadTileMap(String layer) {
        // Row keys are the layer name plus " map row" and the row number, such as "background map
        // row0". Each row is split on commas and trimmed, so "3, 4,5" gives 3, 4 and 5 in columns
        // 0 to 2. A row with fewer than mapWidthTiles values leaves the rest 0, and a trailing
        // comma adds no value.
        String index = layer + " map ";
    
        String oldRow = "row";
        String line;
        
        int startChar;
        int comma;
        int column;
        int[][] array = new int[mapHeightTiles][mapWidthTiles];
        
        for (int j=0; j < mapHeightTiles; j++) {
            column = 0;
            
            // Comma separated tile values of row j
            line = readString(index + oldRow+j, true);
        
            // startChar jumps past each comma. When no comma remains, the field runs to the end of
            // the line, which also ends the loop.
            for (startChar = 0; startChar < line.length(); startChar = comma + 1) {
                comma = line.indexOf(",", startChar);
                
                if (comma == -1) {
                    comma = line.length(); 
                }
    
                array[j][column] =
                        Integer.parseInt(line.substring(startChar, comma).trim());
                ++column;
            }
        }
        
        return array;
    }

    /** 
	 * Reads the comma separated "path info row" entries of the level
	 * properties into a square array.
	 * @return int[][] the parsed path info
	 */
    public static int[][] loadPathInfo() {
    	// All rows are collected first because the array is square, with its side equal to the row
    	// count. With 3 rows it is 3 by 3, so each row may hold at most 3 values, and shorter rows
    	// are padded with 0.
    	boolean finish = false;
        String key = "path info row";
        Vector temp = new Vector();
        int i=0;
        
        // Stops at the first row whose lookup returns the key itself
        do {
            String line = readString(key + i, true);
            
            if (line.equals(key+i)) {
                finish = true;
            }
            else {
                temp.addElement(line);
                ++i;
            }
        }while(finish == false);
        
        pathInfo = new int[temp.size()][temp.size()];
        
        for (i=0; i < pathInfo.length; i++) {
            int startChar;
            int comma;
            int column = 0;
            
            String line = temp.elementAt(i).toString();
            
            // Uses the same comma split as loadTileMap, with each value trimmed before parsing.
            for (startChar = 0; startChar < line.length(); startChar = comma + 1) {
                comma = line.indexOf(",", startChar);
                
                if (comma == -1) {
                	comma = line.length();
                }
                    
                pathInfo[i][column] = 
                        Integer.parseInt(line.substring(startChar, comma).trim());
                
                ++column;
            }
        }
        
        return pathInfo;
    }
    
    /** 
	 * Fetch a pair of values separated by a comma and place into 
	 * int array 
	 * @return 2 element integer array
	 */
    private static int[] readIntPair(String searchString) {
        // The value text must contain a comma. The halves are not trimmed, so "12,7" parses to 12
        // and 7.
        String text;
        int[] intValues = new int[2];
        
        text = readString(searchString, true);
        int index = text.indexOf(",");
        
        intValues[0] = Integer.parseInt(text.substring(0, index));
        intValues[1] = Integer.parseInt(text.substring(index+1));
        
        return intValues;
    }

	/** 
	 * Reads a block of text with optional numbered headings from the
	 * level properties.
	 * 
	 * @param prefix first part of the keys used to fetch the headings,
	 * lines and color scheme of the text
	 */
	public static LevelState loadText(String prefix) {
		// Headings are numbered from 1 in the stored text, so "Controls" under the key prefix + "
		// heading 0" becomes "1. Controls".
		int temp = 0;
		String colorHolder = "", headingHolder;
		Vector headings = new Vector();
		int count = 0;
		boolean useStatics = false;
		Vector[] lines;
		boolean finished = false;
		int score = temp;
		
		// count ends one past the first missing heading. With headings 0 and 1 present it stops at
		// 3, giving two blocks; with none it stops at 1, giving one block.
		do {
			String key = prefix + " heading " + count;
			headingHolder = readString(key, false);

			if (headingHolder.equals(key)) {
				finished = true;
			}
			else {
				temp = count + 1;
				headings.addElement(String.valueOf(temp) + ". " + headingHolder);
				useStatics = true;
			}
			
			++count;
		}while(finished == false);
		
		// If only one block of text
		temp = count == 1 ? count : count-1;
		
		// The title is read only when headings exist; otherwise it stays the empty string.
		if (useStatics) {
			colorHolder = readString(prefix + " static heading", false);
		}
		
		lines = new Vector[temp];
		
		for (int i=0; i < temp; ++i) {
			int j = 0;
			finished = false;
			
			lines[i] = new Vector();
			String blockPrefix = useStatics ? prefix + " " + i : prefix;
			
			do {					
				String key = blockPrefix + " line " + j;
				headingHolder = readString(key, false);
				
				if (headingHolder.equals(key)) {
					finished = true;
				}
				else {
					lines[i].addElement(headingHolder);
				}
				
				++j;
			}while(finished == false);
		}
		
		// The scheme text maps to 1 for "error", 2 for "instructions" and 0 for anything else.
		String scheme = readString(prefix + " color scheme", false);
		
		if (scheme.equals("error")) { score = 1; }
		else if (scheme.equals("instructions")) { score = 2; }
		else { score = 0; }
		
		LevelState state = new LevelState();
		state.blockCount = temp;
		state.title = colorHolder;
		state.headings = headings;
		state.blocks = lines;
		state.colorScheme = score;
		state.hasHeadings = useStatics;
		
		return state;
	}
	
	////////////////////////////////////////////////////////////////////////////
    // Entity Parsing Methods
    ////////////////////////////////////////////////////////////////////////////
	
	private static UnitInfo parseEnemySpec(String key) {
    	// Expects at least 11 comma-separated fields: type, column, row, trigger column, trigger
    	// row, trigger width, trigger height, delay, visible, trigger enabled and stationary.
    	// Fields 1 to 7 are integers, and the last three are true only for the exact text "true";
    	// anything after field 10 is ignored. For example, "turret, 5, 3, 5, 2, 4, 2, 0, true,
    	// false, true" gives a visible, stationary turret at column 5, row 3, with its trigger not
    	// enabled.
    	String text;
        int start = 0;
        int comma;      
        String field;
        boolean flag = false;
        int num = 0;
        
    	UnitInfo spec = new UnitInfo();
    	spec.col = 0;
    	spec.row = 0;
    	spec.triggerCol = 0;
    	spec.triggerRow = 0;
    	spec.triggerWidth = 0;
    	spec.triggerHeight = 0;
    	spec.delay = 0;
    	spec.type = "";
    	spec.visible = false;
    	spec.triggerEnabled = false;
    	spec.stationary = false;
    	
        text = readString(key, true);
        // The first field needs a comma after it. comma marks the end of the current field, and
        // after the last comma it moves to the end of the text.
        comma = text.indexOf(",");
        
        for (int i=0; i < 11; ++i) {
            flag = false;
            field = text.substring(start, comma).trim();
            
            if (i > 0 && i < 8) {
            	num = Integer.parseInt(field);
            }
            else if (i >= 8) {
                flag = field.equals("true");
            }
            
            switch(i) {
            	case 0: spec.type = field; break;
            	case 1: spec.col = num; break;
            	case 2: spec.row = num; break;
            	case 3: spec.triggerCol = num; break;
            	case 4: spec.triggerRow = num; break;
            	case 5: 
            		spec.triggerWidth = num;
            		break;
            	case 6: 
            		spec.triggerHeight = num;
            		break;
            	case 7: spec.delay = num; break;
            	case 8: spec.visible = flag; break;
            	case 9: spec.triggerEnabled = flag; break;
            	case 10: spec.stationary = flag; break;
            }
            
            ++comma;
            start = comma;
            comma = text.indexOf(",", start);
                        
            if (comma == -1) {
                comma = text.length();
            }
        }
        
        return spec;
    }
	
    /**
     * Fields 0 to 5 are common to all types: type, targetId, delay, x, y and repeat. Later fields
     * depend on the type, and the loop runs until a branch sets finished. The defaults cover
     * fields a type does not use, such as enabled true for non-store triggers and an empty indices
     * array.
     */
    private static DataRecord parseTriggerSpec(String line) {
        boolean finished;
        String text, type = "", label = "";
    	int num = 0;
    	boolean button = false;
    	long data = 0;
    	int[] indices = new int[0];
        int start;
        int comma;      
    	DataRecord spec = new DataRecord();
    	spec.targetId = 0;
    	spec.delay = 0;
    	spec.x = 0;
    	spec.y = 0;
    	spec.repeat = false;
    	spec.text = "";
    	spec.type = "";
    	spec.target = 0;
    	spec.bits = 0;
    	spec.enabled = true;
    	
        start = 0;
        finished = false;  
        text = readString(line, true);
        comma = text.indexOf(",");
        int index = 0;
        
        while (!finished) {
            label = text.substring(start, comma).trim();
            
            switch(index) {
        		case 0:
        			type = label;
        			spec.type = type;
        			break;
        		case 1: 
        			num = Integer.parseInt(label);
        			spec.targetId = num;
        			break;
        		case 2:
        			num = Integer.parseInt(label);
        			spec.delay = num;
        			break;
        		case 3:
        			num = Integer.parseInt(label);
        			spec.x = num;
        			break;
        		case 4:
        			num = Integer.parseInt(label);
        			spec.y = num; 
        			break;
        		case 5: 
        			button = label.equals("true");
        			spec.repeat = button; 
        			
        			// These types have no further fields
                	if (type.equals("level end")
                			|| type.equals("kill droids")
                			|| type.equals("kill ixions")) {
            			finished = true;
                	}
        			
        			break;
        		default: 
        			if (type.equals("store")) {
        				switch(index) {
        				case 6:
                            button = label.equals("true");
                            spec.enabled = button;
                            finished = true;
        					break; 
        				}
        			}
        			else if (type.equals("message") || type.equals("change mission")) {
        				switch(index) {
        				case 6:
        					spec.text = label;
        					finished = true;
        					
        					break;
        				}
        			}
                	else if (type.equals("enable enemy")
                			|| type.equals("enable trigger")
                			|| type.equals("disable trigger")
                			|| type.equals("aggrevate")) {
                		switch(index) {
            			case 6:
            				num = Integer.parseInt(label);
        					spec.target = num;
        					finished = true;
            				
            				break;
            			}
            		}
                	else if (type.equals("door")) {
                		switch(index) {
            			case 6:
            				num = Integer.parseInt(label);
        					spec.target = num;
        					break;
            			case 7:
        					data = Long.parseLong(label);
        					spec.bits = data;
        					finished = true;
            				
        					break;
            			}           			
                	}
                	else if (type.equals("object")) {
                		switch(index) {
            			case 6:
            				data = Long.parseLong(label);
        					spec.bits = data;
        					break;
            			case 7:
            				num = Integer.parseInt(label);
        					spec.target = num;
        					
        					if (comma == text.length()) {
            					finished = true;
        					}
        					
        					break;
            			case 8:
            				indices = new int[1];
        					indices[0] = Integer.parseInt(label);
        					
        					if (comma == text.length()) {
            					finished = true;
        					}
            				
        					break;
            			default: 
            				indices = GeneralUtils.insert(indices, 
            						Integer.parseInt(label), indices.length);
        					
        					if (comma == text.length()) {
            					finished = true;
        					}
        					
        					break;
        				}
                	}
                	else if (type.equals("unlock") || type.equals("dead mans")) {
            			switch(index) {
        				case 6:
        					num = Integer.parseInt(label);
        					spec.target = num;
        					break;
        				case 7:
            				indices = new int[1];
        					indices[0] = Integer.parseInt(label);
        					
        					if (comma == text.length()) {
        						finished = true;
        					}
            					
        					break;
        				default:
            				indices = GeneralUtils.insert(indices, 
            						Integer.parseInt(label), indices.length);
        					
        					if (comma == text.length()) {
            					finished = true;
        					}
        					
        					break;
            			}
                	}
        		}
                        
            // After the last field, comma equals the text length, so the next search starts past
            // the end; index counts the fields for the switch.
            ++comma;
            start = comma;
            comma = text.indexOf(",", start);
                        
            if (comma == -1) {
                comma = text.length();
            }
            
            ++index;
        }
        
        // Assigned once after the loop, so types without indices get the empty array.
        spec.indices = indices;
        
        return spec;
    }
    
    /**
     * Parses the five comma separated values of a door record.
     * 
     * @param line1 key of the door record in the level properties
     * @return PathNode parsed data
     */
    private static PathNode parseDoorSpec(String line1) {
    	// Reads column, row and numeric type, then color and toggled, each of which is true only
    	// for the exact text "true"; e.g. "4, 7, 1, true, false".
    	String text;
        int start = 0; 
        int comma; 
        int column; 
        int row; 
        int num = 0;
    	PathNode spec1 = new PathNode();    	
    	spec1.column = 0;
    	spec1.row = 0;
    	spec1.type = 0;
    	spec1.color = false;
    	spec1.toggled = false;
    	
            text = readString(line1, true);
            comma = text.indexOf(",");      
            
            for (int i=0; i < 5; ++i) {
                String temp = text.substring(start, comma).trim();
                                
                switch(i) {
                	case 0:
                		column = Integer.parseInt(temp);
                		spec1.column = column;
                		break;
                	case 1:
                		row = Integer.parseInt(temp);
                		spec1.row = row;
                		break;
                	case 2: 
                		num = Integer.parseInt(temp);
                		spec1.type = num;
                		break;
                	case 3:
                		spec1.color = temp.equals("true");
                		break;
                	case 4:
                		spec1.toggled = temp.equals("true");
                		break;                		
                }
                
                ++comma;
                start = comma;
                comma = text.indexOf(",", start);
                            
                if (comma == -1) {
                    comma = text.length();
                }
            }
            
    	return spec1;
    }

    /**
     * Returns the default item, with an empty type and column and row -1, when the lookup returns
     * the key itself; this is how loadObjects detects the end of the list. Otherwise it reads
     * type, column, row, the on state (true only for the exact text "on") and rotation, e.g.
     * "conduit, 3, 9, on, 90".
     */
    private static ItemEntry parseObjectSpec(String entry) {
        String state;     
        String test;
        int start = 0;
        int comma = 0;    
        
    	ItemEntry item = new ItemEntry(); 
    	item.type = "";
    	item.col = -1;
    	item.row = -1;
    	item.on = false;
    	item.rotation = 0;
    	
        test = readString(entry, true);

        if (test.equals(entry)) {
        	return item;
        }
        else {
        	state = test;
        }
        
        comma = state.indexOf(",");
        
        for (int i=0; i < 5; ++i) {
            test = state.substring(start, comma).trim();
            
            switch(i) {
            	case 0: item.type = test; break;
            	case 1: item.col = Integer.parseInt(test); break;
            	case 2: item.row = Integer.parseInt(test); break;
            	case 3: item.on = test.equals("on"); break;
            	case 4: item.rotation = Integer.parseInt(test); break;
            }
            
            ++comma;
            start = comma;
            comma = state.indexOf(",", start);
            
            if (comma == -1) {
                comma = state.length();
            }
        }
        
        return item;
    }

	/**
	 * Reads "waypoint N" as a comma pair into the node's column and row, and removes that key.
	 */
	private PathNode2 loadWaypoint(int num) {
		String key = "waypoint " + num;
		
		int[] coords;
		Vector connections = new Vector();
		
		coords = readIntPair(key);
		PathNode2 point = new PathNode2();
		point.col = coords[0];
		point.row = coords[1];
		
		return point;
	}
}
