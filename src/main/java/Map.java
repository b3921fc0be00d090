/*
 * Holds an editable tile map as a grid of MapCell entries with a matching short grid of per-cell
 * marks, alongside lists of doors, objects, object cells that belong to no object, rooms keyed by
 * id, and graphics set file names. The editing methods keep each cell's door and object flags in
 * step with those lists, so a door or object is only placed where a cell already exists. Cells
 * marked MapMaker.SELECTED in the mark grid can be cleared, deleted or nudged one step, and their
 * doors and object cells move with them. save and load write and read gzip-compressed XML, while
 * saveOld and loadOld use a raw binary stream read back in the same fixed order.
 */
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Map
{
	/**
	 * The eight direction codes run clockwise from north in steps of one; nudgeSelection acts only
	 * on the four even, cardinal codes.
	 */
	public static final int NORTH = 0;
	public static final int NORTH_EAST = 1;
	public static final int EAST = 2;
	public static final int SOUTH_EAST = 3;
	public static final int SOUTH = 4;
	public static final int SOUTH_WEST = 5;
	public static final int WEST = 6;
	public static final int NORTH_WEST = 7;
	
	public static final int DOORS = 128;
	
	/**
	 * Indexed as [x][y], with x below horizontalSize and y below verticalSize; a null entry means
	 * no cell exists there, and methods either create a cell on demand or do nothing for null.
	 */
	private MapCell[][] cellMap;
	/**
	 * Door objects whose positions match cells with the door flag set; addDoor and removeDoor
	 * change the list and the flag together.
	 */
	private Vector doors;
	/**
	 * Object cells that belong to no MapObject; only the binary format reads and writes them.
	 */
	private Vector unboundObjectCells;
	private Vector objects;
	/**
	 * Rooms keyed by their id string, so two rooms with the same id cannot coexist; iteration
	 * follows HashMap order, not insertion order.
	 */
	private HashMap rooms;
	/**
	 * Same shape as cellMap; holds per-cell marks such as MapMaker.SELECTED, with 0 meaning
	 * unmarked.
	 */
	private short[][] utilityMap;
	
	private int horizontalSize;
	private int verticalSize;
	
	// Filenames for our graphicsets
	private Vector floorSetNames;
	/**
	 * Each list position is written by save as the set's index attribute, and load appends sets in
	 * document order.
	 */
	private Vector wallSetNames;
	private Vector objectSetNames;
	private Vector doorSetNames;

	private String name;
	
	/**
	 * Allocates both grids at the given size with every cell null and every mark 0; a negative
	 * size makes the array creation throw NegativeArraySizeException.
	 */
	public Map(int horizontalSize, int verticalSize) 
	{
		this.horizontalSize = horizontalSize;
		this.verticalSize = verticalSize;
		this.cellMap = new MapCell[horizontalSize][verticalSize];
		this.doors = new Vector();
		this.unboundObjectCells = new Vector();
		this.objects = new Vector();
		this.rooms = new HashMap();
		this.utilityMap = new short[horizontalSize][verticalSize];
		this.floorSetNames = new Vector();
		this.wallSetNames = new Vector();
		this.objectSetNames = new Vector();
		this.doorSetNames = new Vector();
	}
	
	/**
	 * Ignores an object already in the list, compared by equals. Scans the object's bounding box
	 * from top-left to bottom-right inclusive and flags only the positions the object reports as
	 * occupied; each such position must already hold a cell, or setObjects is called on null.
	 */
	public void addObject(MapObject object)
	{
		if(!objects.contains(object))
		{
			objects.add(object);
			for(int x = object.getTopLeft().x; x <= object.getBottomRight().x; x++)
				for(int y = object.getTopLeft().y; y <= object.getBottomRight().y; y++)
					if(object.isLocatedIn(x, y))
						cellMap[x][y].setObjects(true);
		}
	}
	
	public void removeObject(MapObject object)
	{
		if(objects.contains(object))
		{
			// The object leaves the list first, so the rescan below sees only the remaining
			// objects and cannot re-flag a position for the object being removed.
			objects.remove(object);
			MapObject otherObject;
			for(int x = object.getTopLeft().x; x <= object.getBottomRight().x; x++)
				for(int y = object.getTopLeft().y; y <= object.getBottomRight().y; y++)
				{
					// Positions inside the bounding box that the object does not occupy keep their
					// flag untouched.
					if(!object.isLocatedIn(x, y))
						continue;
					// Clear first, then set again if any remaining object still covers this
					// position, so overlapping objects keep the flag. Example: objects A and B
					// both cover (4,2); removing A clears the flag, then B's check sets it back.
					cellMap[x][y].setObjects(false);
					for(int c=0;c<objects.size();c++)
					{
						otherObject = getObject(c);
						if(otherObject.isLocatedIn(x, y))
							cellMap[x][y].setObjects(true);
					}
				}
		}
	}
	
	/**
	 * A room whose id is already present is ignored and the stored room is kept.
	 */
	public void addRoom(Room room)
	{
		if(!rooms.containsKey(room.getId()))
		{
			rooms.put(room.getId(), room);
			System.out.println("Added room: "+room.getName()+" ("+room.getId()+")");
		}
	}
	
	public Room getRoom(String id)
	{
		return (Room)rooms.get(id);
	}
	
	/**
	 * Returns the first room, in HashMap order, whose bounds contain the point, inclusive on all
	 * four edges; with overlapping rooms the one returned is not fixed by insertion order.
	 * Example: a room from (2,3) to (5,6) contains (5,6) but not (6,6). Returns null when no room
	 * matches.
	 */
	public Room getRoomForPoint(Point point)
	{
		Room[] theRooms = getRooms();
		for(int i=0;i<theRooms.length;i++)
			if(point.x >= theRooms[i].getTopLeft().x && point.x <= theRooms[i].getBottomRight().x && 
				point.y >= theRooms[i].getTopLeft().y && point.y <= theRooms[i].getBottomRight().y)
					return theRooms[i];
		return null;
	}
	
	/**
	 * Copies the values into a fresh array sized to the current count; the order is HashMap order,
	 * and an empty map gives a zero-length array.
	 */
	public Room[] getRooms()
	{
		Collection collection = rooms.values();
		Room[] theRooms = new Room[collection.size()];
		Iterator iterator = collection.iterator();
		int i=0;
		while(iterator.hasNext())
			theRooms[i++] = (Room)iterator.next();
		return theRooms;
	}
	
	/**
	 * Before removing the room, detaches it from each room it lists as linked, so those rooms drop
	 * their link to it; linked ids with no stored room are skipped.
	 */
	public void removeRoom(Room room)
	{
		if(rooms.containsKey(room.getId()))
		{
			Room otherRoom;
			String id;
			String[] linkedRoomIds = room.getLinkedRoomIds();
			for(int i=0;i<linkedRoomIds.length;i++)
			{
				id = linkedRoomIds[i];
				otherRoom = (Room)rooms.get(id);
				if(otherRoom!=null)
					otherRoom.removeLinkedRoom(room);
			}
			rooms.remove(room.getId());
		}
	}

	/**
	 * Resets only cells marked SELECTED to 0; other mark values stay.
	 */
	public void clearSelection()
	{
		for(int i=0;i<horizontalSize;i++)
			for(int j=0;j<verticalSize;j++)
				if(utilityMap[i][j] == MapMaker.SELECTED)
					utilityMap[i][j] = 0;
	}
	
	public void deleteSelected()
	{
		for(int i=0;i<horizontalSize;i++)
			for(int j=0;j<verticalSize;j++)
				if(utilityMap[i][j] == MapMaker.SELECTED)
				{
					// The door and object cells go first because both removal methods do nothing
					// once the cell is null.
					removeDoor(i, j);
					removeUnboundObjectCells(i, j);
					cellMap[i][j] = null;
					utilityMap[i][j] = 0;
				}
	}
	
	/**
	 * Stores the cell as given, replacing any existing one without touching the door or object
	 * lists; null empties the position.
	 */
	public void setCell(int x, int y, MapCell cell)
	{
		cellMap[x][y] = cell;
	}
		
	public MapCell getCell(int x, int y)
	{
		return cellMap[x][y];
	}
	
	/**
	 * Returns the whole MapCell at the point, the same as getCell.
	 */
	public MapCell getCellType(Point point)
	{
		return cellMap[point.x][point.y];
	}
	
	/**
	 * Creates a cell when the position is empty, then replaces its floor with the given type.
	 */
	public void setCellFloor(int x, int y, int type)
	{
		if(cellMap[x][y]==null)
			cellMap[x][y] = new MapCell();
		cellMap[x][y].setFloor(type);
	}
	
	/**
	 * A new cell gets a single floor via setFloor; an existing cell gets the type appended to its
	 * floors via addFloor.
	 */
	public void addCellFloor(int x, int y, int type)
	{
		if(cellMap[x][y]==null)
		{
			cellMap[x][y] = new MapCell();
			cellMap[x][y].setFloor(type);
		}
		else
		{
			cellMap[x][y].addFloor(type);
		}	
	}

	/**
	 * A door at this position is dropped through removeDoor before the wall is set, so the doors
	 * list keeps no door for a cell whose wall was replaced.
	 */
	public void setCellWall(int x, int y, int type)
	{
		if(cellMap[x][y]==null)
			cellMap[x][y] = new MapCell();
		if(cellMap[x][y].hasDoor())
			removeDoor(x, y);
		cellMap[x][y].setWall(type);
	}

	/**
	 * Requires a cell at the position; on an empty one the call throws NullPointerException.
	 */
	public byte getLight(int x, int y)
	{
		return cellMap[x][y].getLight();
	}
	
	public byte getLight(Point point)
	{
		return cellMap[point.x][point.y].getLight();
	}

	/**
	 * Unlike getLight, creates the cell when the position is empty.
	 */
	public void setLight(int x, int y, byte light)
	{
		if(cellMap[x][y]==null)
			cellMap[x][y] = new MapCell();
		cellMap[x][y].setLight(light);
	}
		
	// Return the utility value for one cell
	public int getUtility(int x, int y)
	{
		return utilityMap[x][y];
	}
	
	/**
	 * Narrowing to short keeps only the low 16 bits: 40000 becomes -25536 and 65536 becomes 0.
	 */
	public void setUtility(int x, int y, int value)
	{
		utilityMap[x][y] = (short)value;
	}
	
	/**
	 * Ignored when no cell exists at the door's position. An existing door there is removed first,
	 * so a position holds at most one door added this way.
	 */
	public void addDoor(Door door)
	{
		if(cellMap[door.getX()][door.getY()]!=null)
		{
			if(cellMap[door.getX()][door.getY()].hasDoor())
				removeDoor(door.getX(), door.getY());
			cellMap[door.getX()][door.getY()].setDoor(true);
			doors.add(door);
		}
	}
	
	/**
	 * Removes the door found by getDoor from the list and sets the cell's wall to -1, which save
	 * treats as no wall because it writes walls only when non-negative.
	 */
	public void removeDoor(int x, int y)
	{
		if(cellMap[x][y]!=null)
		{
			if(cellMap[x][y].hasDoor())
			{
				Door theDoor = getDoor(x,y);
				doors.remove(theDoor);
				cellMap[x][y].setWall(-1);
			}
		}
	}
	
	/**
	 * Scans the whole list and keeps the last match, so if two doors share a position the
	 * later-added one is returned; null when none matches.
	 */
	public Door getDoor(int x, int y)
	{
		Door theDoor = null;
		for(int i=0;i<doors.size();i++)
			if(((Door)doors.elementAt(i)).isLocatedIn(x, y))
				theDoor = (Door)doors.elementAt(i);
		return theDoor;
	}
	
	/**
	 * Ignored when no cell exists at that position; otherwise flags the cell as holding objects.
	 */
	public void addObjectCell(MapObjectCell objectCell)
	{
		if(cellMap[objectCell.getX()][objectCell.getY()]!=null)
		{
			cellMap[objectCell.getX()][objectCell.getY()].setObjects(true);
			unboundObjectCells.add(objectCell);
		}
	}
		
	/**
	 * Does nothing unless the cell exists and carries the objects flag; then it removes every
	 * unbound object cell at the position and clears the flag.
	 */
	public void removeUnboundObjectCells(int x, int y)
	{
		if(cellMap[x][y]!=null)
		{
			if(cellMap[x][y].hasObjects())
			{
				for(int i=0;i<unboundObjectCells.size();i++)
					if(((MapObjectCell)unboundObjectCells.elementAt(i)).isLocatedIn(x, y))
					{
						unboundObjectCells.removeElementAt(i);
						// removeElementAt shifts later elements down one place, so the index steps
						// back to check the element that moved into slot i.
						i--;
					}
				cellMap[x][y].setObjects(false);
			}
		}
	}
	
	public int getNumberOfUnboundObjects()
	{
		return unboundObjectCells.size();
	}
	
	/**
	 * Collects unbound object cells whose position is marked SELECTED, in list order. Returns null
	 * rather than an empty array when none are selected.
	 */
	public MapObjectCell[] getSelectedUnboundObjectCells()
	{
		MapObjectCell[] theCells = null;
		Vector help = new Vector();
		MapObjectCell cell = null;
		for(int i=0;i<unboundObjectCells.size();i++)
		{
			cell = getObjectCell(i);
			if(utilityMap[cell.getX()][cell.getY()] == MapMaker.SELECTED)
				help.add(cell);
		}
		if(help.size() > 0)
		{
			theCells = new MapObjectCell[help.size()];
			for(int i=0;i<help.size();i++)
				theCells[i] = (MapObjectCell)help.elementAt(i);
		}
		return theCells;
	}
	
	public MapObject getObject(int index)
	{
		return (MapObject)objects.elementAt(index);
	}
	
	/**
	 * Empty positions and cells without the objects flag return null at once; otherwise the first
	 * object in list order that occupies the point is returned.
	 */
	public MapObject getObjectForPoint(Point point)
	{
		if(cellMap[point.x][point.y] == null)
			return null;
		if(cellMap[point.x][point.y].hasObjects())
			for(int i=0;i<objects.size();i++)
			{
				MapObject object = getObject(i);
				if(object.isLocatedIn(point.x, point.y))
					return object;
			}
		return null;
	}
	
	public int getNumberOfObjects()
	{
		return objects.size();
	}
		
	public MapObjectCell getObjectCell(int index)
	{
		return (MapObjectCell)unboundObjectCells.elementAt(index);
	}
	
	public void addWallSet(String setName)
	{
		// Set names keep insertion order, and each list position becomes the index that save
		// writes.
		wallSetNames.add(new String(setName));
	}
	
	/**
	 * Returns the list field itself, so changes a caller makes to it alter this map; the other set
	 * getters below do the same.
	 */
	public Vector getWallSets()
	{
		return wallSetNames;
	}
	
	public void addFloorSet(String setName)
	{
		floorSetNames.add(new String(setName));
	}
	
	public Vector getFloorSets()
	{
		return floorSetNames;
	}

	public void addDoorSet(String setName)
	{
		doorSetNames.add(new String(setName));
	}
	
	public Vector getDoorSets()
	{
		return doorSetNames;
	}

	public void addObjectSet(String setName)
	{
		objectSetNames.add(new String(setName));
	}
	
	public Vector getObjectSets()
	{
		return objectSetNames;
	}


	public void setName(String name)
	{
		// new String throws NullPointerException for a null argument, so a name must be given.
		this.name = new String(name);
	}
	
	/**
	 * Requires setName to have been called first; with no name set, new String throws
	 * NullPointerException.
	 */
	public String getName()
	{
		return new String(name);
	}
	
	public int getHorizontalSize()
	{
		return horizontalSize;
	}
	
	public int getVerticalSize()
	{
		return verticalSize;
	}
	
	/**
	 * Builds a DOM tree and writes it gzip-compressed. The root map element carries name, width
	 * and height, and its children in order are graphicssets, cells, doors, objects and rooms. A
	 * name must have been set, since getName is called first.
	 */
	public void save(File file) throws 
		FileNotFoundException, 
		IOException, 
		ParserConfigurationException, 
		TransformerConfigurationException, 
		TransformerException
	{
		// Document handling stuff
		
		DocumentBuilderFactory documentBuilderFactory = 
			DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		DOMImplementation builder = documentBuilder.getDOMImplementation();
		Document document = builder.createDocument(null, "map", null);
		Element root = document.getDocumentElement();
		root.setAttribute("name", getName());
		root.setAttribute("width", String.valueOf(getHorizontalSize()));
		root.setAttribute("height", String.valueOf(getVerticalSize()));
		
		Element setsElement = document.createElement("graphicssets");
		Element floorSetElement;
		for(int i=0;i<floorSetNames.size();i++)
		{
			floorSetElement = document.createElement("floorset");
			floorSetElement.setAttribute("index", String.valueOf(i));
			floorSetElement.setAttribute("file", (String)floorSetNames.elementAt(i));
			// The newline text nodes only break the written file into lines between elements.
			setsElement.appendChild(document.createTextNode("\n"));
			setsElement.appendChild(floorSetElement);
		}

		Element wallSetElement;
		for(int i=0;i<wallSetNames.size();i++)
		{
			wallSetElement = document.createElement("wallset");
			wallSetElement.setAttribute("index", String.valueOf(i));
			wallSetElement.setAttribute("file", (String)wallSetNames.elementAt(i));
			setsElement.appendChild(document.createTextNode("\n"));
			setsElement.appendChild(wallSetElement);
		}

		Element objectSetElement;
		for(int i=0;i<objectSetNames.size();i++)
		{
			objectSetElement = document.createElement("objectset");
			objectSetElement.setAttribute("index", String.valueOf(i));
			objectSetElement.setAttribute("file", (String)objectSetNames.elementAt(i));
			setsElement.appendChild(document.createTextNode("\n"));
			setsElement.appendChild(objectSetElement);
		}

		Element doorSetElement;
		for(int i=0;i<doorSetNames.size();i++)
		{
			doorSetElement = document.createElement("doorset");
			doorSetElement.setAttribute("index", String.valueOf(i));
			doorSetElement.setAttribute("file", (String)doorSetNames.elementAt(i));
			setsElement.appendChild(document.createTextNode("\n"));
			setsElement.appendChild(doorSetElement);
		}

		root.appendChild(document.createTextNode("\n"));
		root.appendChild(setsElement);
		
		Element cellsElement = document.createElement("cells");
		Element cellElement = null;
		Element floorElement = null;
		Element wallElement = null;
		int wall;
		// Rows are walked with y outer and x inner, and empty positions are skipped, so the file
		// holds only existing cells, each with its own coordinates. Example: on a 3x2 map with
		// cells only at (2,0) and (0,1), two cell elements are written in that order.
		for(int y=0;y<getVerticalSize();y++)
		{
			for(int x=0;x<getHorizontalSize();x++)
			{
				if(cellMap[x][y]!=null)
				{
					cellElement = document.createElement("cell");
					cellElement.setAttribute("x", String.valueOf(x));
					cellElement.setAttribute("y", String.valueOf(y));
					cellElement.setAttribute("light", String.valueOf(cellMap[x][y].getLight()));
					// Each floor is written with its position as index, which load compares
					// against the element order.
					for(int f=0;f<cellMap[x][y].getFloorSize();f++)
					{
						floorElement = document.createElement("floor");
						floorElement.setAttribute("index", String.valueOf(f));
						floorElement.setAttribute("tile", String.valueOf(cellMap[x][y].getFloor(f)));
						cellElement.appendChild(floorElement);
					}
					wall = cellMap[x][y].getWall();
					// Negative walls, such as the -1 that removeDoor sets, are left out, and load
					// then leaves the new cell's wall unset.
					if(wall >= 0)
					{
						wallElement = document.createElement("wall");
						wallElement.setAttribute("type", String.valueOf(wall));
						cellElement.appendChild(wallElement);
					}
					cellsElement.appendChild(document.createTextNode("\n"));
					cellsElement.appendChild(cellElement);
				}
			}
		}
		
		root.appendChild(cellsElement);
		root.appendChild(document.createTextNode("\n"));

		Element doorsElement = document.createElement("doors");
		Door door;
		Element doorElement;
		for(int i=0;i<doors.size();i++)
		{
			door = (Door)doors.elementAt(i);
			doorElement = document.createElement("door");
			doorElement.setAttribute("x", String.valueOf(door.getX()));
			doorElement.setAttribute("y", String.valueOf(door.getY()));
			doorElement.setAttribute("direction", String.valueOf(door.getDirection()));
			// Booleans are written as true or false, which load reads back with a trimmed,
			// case-insensitive comparison.
			doorElement.setAttribute("locked", String.valueOf(door.isLocked()));
			doorElement.setAttribute("open", String.valueOf(door.isOpen()));
			doorsElement.appendChild(document.createTextNode("\n"));
			doorsElement.appendChild(doorElement);
		}
		root.appendChild(document.createTextNode("\n"));
		root.appendChild(doorsElement);
		
		Element objectsElement = document.createElement("objects");
		MapObject mapObject;
		Element mapObjectElement;
		MapObjectCell[] objectCells;
		for(int i=0;i<objects.size();i++)
		{
			mapObject = getObject(i);
			mapObjectElement = document.createElement("object");
			mapObjectElement.setAttribute("id", mapObject.getId());
			mapObjectElement.setAttribute("name", mapObject.getName());
			mapObjectElement.setAttribute("strength", String.valueOf(mapObject.getStrength()));
			mapObjectElement.setAttribute("movecost", String.valueOf(mapObject.getCostToMove()));
			// Each position in the object's bounding box is asked for its cells, row by row;
			// positions giving null are skipped. Coordinates come from the loop, not from the
			// cell.
			for(int y=mapObject.getTopLeft().y;y<=mapObject.getBottomRight().y;y++) 
				for(int x=mapObject.getTopLeft().x;x<=mapObject.getBottomRight().x;x++)
				{
					objectCells = mapObject.getCells(x, y);
					if(objectCells!=null)
					{
						Element mapObjectCellElement = null;
						for(int c=0;c<objectCells.length;c++)
						{
							mapObjectCellElement = document.createElement("objectcell");
							mapObjectCellElement.setAttribute("x", String.valueOf(x));
							mapObjectCellElement.setAttribute("y", String.valueOf(y));
							mapObjectCellElement.setAttribute("type", String.valueOf(objectCells[c].getType()));
							mapObjectCellElement.setAttribute("destroyedtype", String.valueOf(objectCells[c].getDestroyedType()));
							mapObjectCellElement.setAttribute("hitpoints", String.valueOf(objectCells[c].getHitPoints()));
							mapObjectCellElement.setAttribute("blocksmovement", String.valueOf(objectCells[c].isBlockingMovement()));
							mapObjectCellElement.setAttribute("blocksvision", String.valueOf(objectCells[c].isBlockingSight()));
							mapObjectElement.appendChild(document.createTextNode("\n"));
							mapObjectElement.appendChild(mapObjectCellElement);
						}
					}
				}
			objectsElement.appendChild(document.createTextNode("\n"));
			objectsElement.appendChild(mapObjectElement);
		}
		
		root.appendChild(objectsElement);
		root.appendChild(document.createTextNode("\n"));

		Element roomsElement = document.createElement("rooms");
		Room[] theRooms = getRooms();
		// Rooms follow HashMap order; links are written as target ids only.
		for(int r=0;r<theRooms.length;r++)
		{
			Element roomElement = document.createElement("room");
			roomElement.setAttribute("id", theRooms[r].getId());
			roomElement.setAttribute("name", theRooms[r].getName());
			roomElement.setAttribute("minx", String.valueOf(theRooms[r].getTopLeft().x));
			roomElement.setAttribute("maxx", String.valueOf(theRooms[r].getBottomRight().x));
			roomElement.setAttribute("miny", String.valueOf(theRooms[r].getTopLeft().y));
			roomElement.setAttribute("maxy", String.valueOf(theRooms[r].getBottomRight().y));
			roomElement.setAttribute("hotspotx", String.valueOf(theRooms[r].getHotSpot().x));
			roomElement.setAttribute("hotspoty", String.valueOf(theRooms[r].getHotSpot().y));
			String[] linkedRoomIds = theRooms[r].getLinkedRoomIds();
			for(int l=0;l<linkedRoomIds.length;l++)
			{
				Element linkElement = document.createElement("link");
				linkElement.setAttribute("target", linkedRoomIds[l]);
				roomElement.appendChild(document.createTextNode("\n"));
				roomElement.appendChild(linkElement);
			}
			roomsElement.appendChild(document.createTextNode("\n"));
			roomsElement.appendChild(roomElement);
		}
		root.appendChild(roomsElement);
		
		// Save
		System.out.println("Saving document");
		
		DOMSource domSource = new DOMSource(document);
		FileOutputStream fos = new FileOutputStream(file);
		// The transformer writes into the gzip stream, so nothing reaches the file uncompressed.
		GZIPOutputStream gos = new GZIPOutputStream(fos);
		StreamResult streamResult = new StreamResult(gos);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try
		{
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(domSource, streamResult);
		}
		finally
		{
			// Closing the gzip stream in finally writes its trailer and releases the file even
			// when the transform throws; the file stream is closed after it.
			gos.close();
			fos.close();
		}
		
		System.out.println("Map saved");
	}
	
	// Old binary save function
	public void saveOld(File file) throws FileNotFoundException, IOException
	{
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream writer = new DataOutputStream(fos);
		writer.writeInt(horizontalSize);
		writer.writeInt(verticalSize);
		for(int i=0;i<horizontalSize;i++)
		for(int j=0;j<verticalSize;j++)
		{
			// A count of 0 stands for an empty position, and nothing else follows it.
			if(cellMap[i][j] == null)
				writer.writeInt(0);
			else
			{
				writer.writeInt(cellMap[i][j].getFloorSize());
				for(int f=0;f<cellMap[i][j].getFloorSize();f++)
					writer.writeInt(cellMap[i][j].getFloor(f));
				writer.writeInt(cellMap[i][j].getWall());
				writer.writeByte(cellMap[i][j].getLight());
			}
		}
		
		writer.writeInt(doors.size());
		Door door;
		for(int d=0;d<doors.size();d++)
		{
			door = (Door)doors.elementAt(d);
			writer.writeInt(door.getX());
			writer.writeInt(door.getY());
			writer.writeInt(door.getDirection());
			writer.writeBoolean(door.isLocked());
			writer.writeBoolean(door.isOpen());
		}		
		
		writer.writeInt(getNumberOfUnboundObjects());
		MapObjectCell objectCell;
		for(int o=0;o<unboundObjectCells.size();o++)
		{
			objectCell = getObjectCell(o);
			writer.writeInt(objectCell.getX());
			writer.writeInt(objectCell.getY());
			writer.writeInt(objectCell.getType());
			writer.writeInt(objectCell.getHitPoints());
			writer.writeBoolean(objectCell.isBlockingMovement());
			writer.writeBoolean(objectCell.isBlockingSight());
		}
		
		// Write graphicssets
		writer.writeInt(floorSetNames.size());
		for(int i=0;i<floorSetNames.size();i++)
			writer.writeUTF((String)floorSetNames.elementAt(i));
	
		writer.writeInt(wallSetNames.size());
		for(int i=0;i<wallSetNames.size();i++)
			writer.writeUTF((String)wallSetNames.elementAt(i));

		writer.writeInt(objectSetNames.size());
		for(int i=0;i<objectSetNames.size();i++)
			writer.writeUTF((String)objectSetNames.elementAt(i));
		
		writer.writeInt(doorSetNames.size());
		for(int i=0;i<doorSetNames.size();i++)
			writer.writeUTF((String)doorSetNames.elementAt(i));
		
		// writeUTF throws NullPointerException for a null name, so a name must be set before
		// saving.
		writer.writeUTF(name);
		
		writer.flush();
		writer.close();
		fos.close();
	}
	
	// Load a map - and create it from scratch
	public static Map load(File file) throws Exception
	{		
		Map newMap = null;
		if(file.exists() && file.canRead())
		{
			// Document handling stuff
			
			DocumentBuilderFactory documentBuilderFactory = 
				DocumentBuilderFactory.newInstance();
			// Map files carry no DTD, so refuse doctypes and external entities
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	
			FileInputStream fis = new FileInputStream(file);
			Document document;
			try
			{
				GZIPInputStream gis = new GZIPInputStream(fis);
				System.out.println("Parsing map file: "+file.getName());
				document = documentBuilder.parse(gis);
				// Close the streams now
				gis.close();
			}
			finally
			{
				// The file stream is closed in finally, so it is released even when gzip decoding
				// or parsing throws.
				fis.close();
			}
	
			Element root = document.getDocumentElement();
			
			String mapName = root.getAttribute("name");
			System.out.println("Map name: "+mapName);
			
			// A missing or non-numeric width or height makes parseInt throw NumberFormatException,
			// which leaves this method through its throws clause.
			int mapWidth = Integer.parseInt(root.getAttribute("width"));
			int mapHeight = Integer.parseInt(root.getAttribute("height"));
			newMap = new Map(mapWidth, mapHeight);
			newMap.setName(mapName);
	
			Element setsElement = XMLUtils.getNamedChild(root, "graphicssets");
			Element[] floorSets = XMLUtils.getNamedChildren(setsElement, "floorset");
			System.out.println("Reading floor sets");
			int i;
			String setName;
			for(i=0;i<floorSets.length;i++)
			{
				// An index that differs from the element's position is only reported; sets are
				// still appended in document order, so positions follow the file, not the index
				// attribute.
				if(i != Integer.parseInt(floorSets[i].getAttribute("index")))
					System.out.println("Index mismatch!");
				setName = floorSets[i].getAttribute("file");
				if(setName != null)
					newMap.addFloorSet(setName);
			}
			
			Element[] wallSets = XMLUtils.getNamedChildren(setsElement, "wallset");
			System.out.println("Reading wall sets");
			for(i=0;i<wallSets.length;i++)
			{
				if(i != Integer.parseInt(wallSets[i].getAttribute("index")))
					System.out.println("Index mismatch!");
				setName = wallSets[i].getAttribute("file");
				if(setName != null)
					newMap.addWallSet(setName);
			}

			Element[] objectSets = XMLUtils.getNamedChildren(setsElement, "objectset");
			System.out.println("Reading object sets");
			for(i=0;i<objectSets.length;i++)
			{
				if(i != Integer.parseInt(objectSets[i].getAttribute("index")))
					System.out.println("Index mismatch!");
				setName = objectSets[i].getAttribute("file");
				if(setName != null)
					newMap.addObjectSet(setName);
			}
			
			Element[] doorSets = XMLUtils.getNamedChildren(setsElement, "doorset");
			System.out.println("Reading door sets");
			for(i=0;i<doorSets.length;i++)
			{
				if(i != Integer.parseInt(doorSets[i].getAttribute("index")))
					System.out.println("Index mismatch!");
				setName = doorSets[i].getAttribute("file");
				if(setName != null)
					newMap.addDoorSet(setName);
			}
			
			Element cellsElement = XMLUtils.getNamedChild(root, "cells");
			Element[] cellElements = XMLUtils.getNamedChildren(cellsElement, "cell");
			System.out.println(cellElements.length+" cells found");
			MapCell cell;
			int x, y;
			byte light;
			Element[] floorElements;
			Element wallElement;
			int index;
			for(int c=0;c<cellElements.length;c++)
			{
				// Each cell element builds a fresh cell that replaces whatever the position held,
				// so a duplicate x,y keeps the last one. Coordinates outside the declared size
				// throw ArrayIndexOutOfBoundsException.
				cell = new MapCell();
				x = Integer.parseInt(cellElements[c].getAttribute("x"));
				y = Integer.parseInt(cellElements[c].getAttribute("y"));
				// Byte.parseByte accepts only -128 to 127; save writes the light from a byte, so
				// its own output fits.
				light = Byte.parseByte(cellElements[c].getAttribute("light"));
				cell.setLight(light);
				
				floorElements = XMLUtils.getNamedChildren(cellElements[c], "floor");
				if(floorElements != null)
					for(int f=0;f<floorElements.length;f++)
					{
						index = Integer.parseInt(floorElements[f].getAttribute("index"));
						// Floors are appended in element order; a mismatched index is only
						// printed.
						if(index != f)
							System.out.println("Index mismatch!");
						cell.addFloor(Integer.parseInt(floorElements[f].getAttribute("tile")));
					}
				
				wallElement = XMLUtils.getNamedChild(cellElements[c], "wall");
				if(wallElement != null)
					cell.setWall(Integer.parseInt(wallElement.getAttribute("type")));
				newMap.setCell(x, y, cell);
			}

			Element doorsElement = XMLUtils.getNamedChild(root, "doors");
			Element[] doorElements;
			int direction;
			boolean locked, open;
			Door door;
			if(doorsElement!=null)
			{
				doorElements = XMLUtils.getNamedChildren(doorsElement, "door");
				System.out.println(doorElements.length+" doors found");
				for(int d=0;d<doorElements.length;d++)
				{
					x = Integer.parseInt(doorElements[d].getAttribute("x"));
					y = Integer.parseInt(doorElements[d].getAttribute("y"));
					direction = Integer.parseInt(doorElements[d].getAttribute("direction"));
					// Anything other than true, ignoring case and surrounding spaces, reads as
					// false.
					locked = doorElements[d].getAttribute("locked").trim().equalsIgnoreCase("true");
					open = doorElements[d].getAttribute("open").trim().equalsIgnoreCase("true");
					door = new Door(x, y, direction);
					door.setLocked(locked);
					door.setOpen(open);
					// addDoor drops a door whose position has no cell, so such a door does not
					// survive loading.
					newMap.addDoor(door);
				}
			}
			
			Element objectsElement = XMLUtils.getNamedChild(root, "objects");
			MapObject mapObject;
			Element[] objectElements;
			MapObjectCell objectCell;
			String objectId, objectName;
			int strength, moveCost, destroyedType;
			int type, hitPoints;
			boolean blocksMovement, blocksSight;
			Element[] objectCellElements;
			if(objectsElement!=null)
			{
				objectElements = XMLUtils.getNamedChildren(objectsElement, "object");
				System.out.println(objectElements.length+" objects found");
				for(int o=0;o<objectElements.length;o++)
				{
					objectId = objectElements[o].getAttribute("id");
					objectName = objectElements[o].getAttribute("name");
					strength = Integer.parseInt(objectElements[o].getAttribute("strength"));
					moveCost = Integer.parseInt(objectElements[o].getAttribute("movecost"));
					mapObject = new MapObject(objectId, objectName, strength, moveCost);
					
					objectCellElements = XMLUtils.getNamedChildren(objectElements[o], "objectcell");
					if(objectCellElements!=null)
					{
						for(int c=0;c<objectCellElements.length;c++)
						{
							x = Integer.parseInt(objectCellElements[c].getAttribute("x"));
							y = Integer.parseInt(objectCellElements[c].getAttribute("y"));
							type = Integer.parseInt(objectCellElements[c].getAttribute("type"));
							destroyedType = Integer.parseInt(objectCellElements[c].getAttribute("destroyedtype"));
							hitPoints = Integer.parseInt(objectCellElements[c].getAttribute("hitpoints"));
							blocksMovement = objectCellElements[c].getAttribute("blocksmovement").trim().equalsIgnoreCase("true");
							blocksSight = objectCellElements[c].getAttribute("blocksvision").trim().equalsIgnoreCase("true");
							// The position comes from the element, and destroyedtype is applied
							// after construction because the constructor takes no such value.
							objectCell = new MapObjectCell(x, y, type, hitPoints, blocksMovement, blocksSight);
							objectCell.setDestroyedType(destroyedType);
							mapObject.addObjectCell(objectCell);
						}
					}
					
					mapObject.setStrength(strength);
					// addObject flags every position the object occupies, so each must already
					// have a cell from the cells section.
					newMap.addObject(mapObject);
				}
			}
			
			Element roomsElement = XMLUtils.getNamedChild(root, "rooms");
			if(roomsElement!=null)
			{
				String roomId;
				String roomName;
				int maxX, minX, maxY, minY;
				int hotSpotX, hotSpotY;
				Element[] roomElements = XMLUtils.getNamedChildren(roomsElement, "room");
				Room room;
				Element[] linkElements;
				for(int r=0;r<roomElements.length;r++)
				{
					roomId = roomElements[r].getAttribute("id");
					roomName = roomElements[r].getAttribute("name");
					minX = Integer.parseInt(roomElements[r].getAttribute("minx"));
					maxX = Integer.parseInt(roomElements[r].getAttribute("maxx"));
					minY = Integer.parseInt(roomElements[r].getAttribute("miny"));
					maxY = Integer.parseInt(roomElements[r].getAttribute("maxy"));
					hotSpotX = Integer.parseInt(roomElements[r].getAttribute("hotspotx"));
					hotSpotY = Integer.parseInt(roomElements[r].getAttribute("hotspoty"));
					// The constructor takes minX and minY before maxX and maxY, an order that
					// differs from the attribute order in the file.
					room = new Room(roomId, roomName, minX, minY, maxX, maxY);
					room.setHotSpot(new Point(hotSpotX, hotSpotY));
					
					linkElements = XMLUtils.getNamedChildren(roomElements[r], "link");
					if(linkElements!=null)
						for(int l=0;l<linkElements.length;l++)
							room.addLink(linkElements[l].getAttribute("target"));
					
					// A room whose id was already loaded is dropped by addRoom.
					newMap.addRoom(room);
				}
			}
			System.out.println("Loaded map");
		}
		return newMap;
	}
	
	// Old binary loader
	public static Map loadOld(File file) throws FileNotFoundException, IOException
	{
		long maxInts = (file.length() - 8) / 4;
		FileInputStream fis = new FileInputStream(file);
		DataInputStream reader = new DataInputStream(fis);
		int x = reader.readInt();
		int y = reader.readInt();
		// The product is taken in long so large widths and heights cannot overflow int and pass
		// the check.
		if(x < 0 || y < 0 || (long)x * y > maxInts)
		{
			reader.close();
			fis.close();
			throw new IOException("Invalid map dimensions: "+x+"x"+y);
		}
		Map newMap = new Map(x, y);
		int value;
		for(int i=0;i<x;i++)
			for(int j=0;j<y;j++)
			{
				value = reader.readInt();
				// Zero or negative counts leave the position empty and read nothing more for it.
				if(value <= 0)
					newMap.setCell(i, j, null);
				else
				{
					// A floor count larger than the remaining ints could hold is refused before
					// the array is allocated.
					if(value > maxInts)
					{
						reader.close();
						fis.close();
						throw new IOException("Invalid floor count: "+value);
					}
					MapCell cell = new MapCell();
					int[] cellData = new int[value];
					for(int f=0;f<value;f++)
						cellData[f] = reader.readInt();
					cell.setFloor(cellData);
					cell.setWall(reader.readInt());
					cell.setLight(reader.readByte());
					newMap.setCell(i, j, cell);
				}
			}
		// Read doors
		value = reader.readInt();
		int dX, dY, dDirection;
		Door door;
		System.out.println("Reading "+value+" doors");
		for(int d=0;d<value;d++)
		{
			dX = reader.readInt();
			dY = reader.readInt();
			dDirection = reader.readInt();
			System.out.println("Door at ("+dX+","+dY+"), facing "+dDirection);
			door = new Door(dX, dY, dDirection);
			door.setLocked(reader.readBoolean());
			door.setOpen(reader.readBoolean());
			// addDoor drops doors on empty positions, so only doors over loaded cells are kept.
			newMap.addDoor(door);
		}
		
		value = reader.readInt();
		int objectX, objectY, type, hitPoints;
		boolean blocksMovement, blocksSight;
		MapObjectCell objectCell;
		for(int o=0;o<value;o++)
		{
			objectX = reader.readInt();
			objectY = reader.readInt();
			type = reader.readInt();
			hitPoints = reader.readInt();
			blocksMovement = reader.readBoolean();
			blocksSight = reader.readBoolean();
			objectCell = new MapObjectCell(objectX, objectY, type, hitPoints, blocksMovement, blocksSight);
			// addObjectCell ignores cells whose position has no map cell.
			newMap.addObjectCell(objectCell);
		}
		
		int floorSets = reader.readInt();
		for(int i=0;i<floorSets;i++)
			newMap.addFloorSet(reader.readUTF());
		
		int wallSets = reader.readInt();
		for(int i=0;i<wallSets;i++)
			newMap.addWallSet(reader.readUTF());
	
		int objectSets = reader.readInt();
		for(int i=0;i<objectSets;i++)
			newMap.addObjectSet(reader.readUTF());

		int doorSets = reader.readInt();
		for(int i=0;i<doorSets;i++)
			newMap.addDoorSet(reader.readUTF());
		
		newMap.setName(reader.readUTF());
		
		reader.close();
		fis.close();
		return newMap;
	}
	
	// Move the selected cells one step in a given direction
	public void nudgeSelection(int direction)
	{
		switch(direction)
		{
			case NORTH: nudgeNorth(); break;
			case EAST: nudgeEast(); break;
			case SOUTH: nudgeSouth(); break;
			case WEST: nudgeWest(); break;
		}
	}
	
	private void nudgeEast()
	{
		// x starts one short of the right edge so x+1 stays in range, and runs right to left so a
		// cell just moved to x+1 is not visited and moved again. Example: with cells selected at
		// x=2 and x=3 on a width-6 map, 3 moves to 4 first, then 2 moves to 3.
		for(int x=horizontalSize-2;x>=0;x--)
			for(int y=0;y<verticalSize;y++)
				if(this.utilityMap[x][y] == MapMaker.SELECTED)
				{
					cellMap[x+1][y] = cellMap[x][y];
					cellMap[x][y] = null;
					// Runs after the grid move; it touches only the door and object lists, which
					// are searched by the old position.
					moveCellContents(x, y, x+1, y);
					// The mark moves with the cell so a repeated nudge keeps moving the same
					// cells.
					utilityMap[x+1][y] = MapMaker.SELECTED;
					utilityMap[x][y] = 0;
				}
	}
	
	private void nudgeNorth()
	{
		// y starts at 1 so y-1 stays in range, and runs downward through rows top to bottom, so
		// each moved cell lands on a row already scanned.
		for(int x=0;x<horizontalSize;x++)
			for(int y=1;y<verticalSize;y++)
				if(this.utilityMap[x][y] == MapMaker.SELECTED)
				{
					cellMap[x][y-1] = cellMap[x][y];
					cellMap[x][y] = null;
					moveCellContents(x, y, x, y-1);
					utilityMap[x][y-1] = MapMaker.SELECTED;
					utilityMap[x][y] = 0;
				}
	}
	
	private void nudgeSouth()
	{
		// y starts one short of the bottom edge so y+1 stays in range, and runs bottom to top so a
		// moved cell is not met again.
		for(int x=0;x<horizontalSize;x++)
			for(int y=verticalSize-2;y>=0;y--)
				if(this.utilityMap[x][y] == MapMaker.SELECTED)
				{
					cellMap[x][y+1] = cellMap[x][y];
					cellMap[x][y] = null;
					moveCellContents(x, y, x, y+1);
					utilityMap[x][y+1] = MapMaker.SELECTED;
					utilityMap[x][y] = 0;
				}
	}
	
	private void nudgeWest()
	{
		// x starts at 1 so x-1 stays in range, and runs left to right, so each moved cell lands on
		// a column already scanned.
		for(int x=1;x<horizontalSize;x++)
			for(int y=0;y<verticalSize;y++)
				if(this.utilityMap[x][y] == MapMaker.SELECTED)
				{
					cellMap[x-1][y] = cellMap[x][y];
					cellMap[x][y] = null;
					moveCellContents(x, y, x-1, y);
					utilityMap[x-1][y] = MapMaker.SELECTED;
					utilityMap[x][y] = 0;
				}
	}
	
	// The door and the object cells of a nudged cell move with it
	private void moveCellContents(int x, int y, int newX, int newY)
	{
		Door door = getDoor(x, y);
		if(door != null)
			door.setLocation(newX, newY);
		MapObjectCell cell;
		for(int i=0;i<unboundObjectCells.size();i++)
		{
			cell = getObjectCell(i);
			if(cell.isLocatedIn(x, y))
				unboundObjectCells.setElementAt(new MapObjectCell(newX, newY, cell), i);
		}
		for(int i=0;i<objects.size();i++)
			getObject(i).moveObjectCells(x, y, newX, newY);
	}

}
