/*
 * Checks the map file format in both directions. One test reads a gzipped UTF-8 XML map written by
 * hand and checks each kind of element. The other builds a map in code, saves it, loads it back
 * and compares. Together they cover graphics sets, floors, walls, light, doors, objects with their
 * cells, and rooms with their links.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
* The map's own file format: Map.load through XMLUtils and Door, and the round trip through save.
*/
public class MapTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadReadsAMapWrittenByHand() throws Exception
	{
		File file = folder.newFile("hand.map");
		// Map.load is expected to read gzip-compressed UTF-8 XML, so the hand-written file goes
		// through the same layers.
		Writer writer = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), "UTF-8");
		writer.write("<map name=\"Hand\" width=\"5\" height=\"4\">"
			+ "<graphicssets><floorset index=\"0\" file=\"floors.png\"/><wallset index=\"0\" file=\"walls.png\"/>"
			+ "<objectset index=\"0\" file=\"objects.png\"/><doorset index=\"0\" file=\"doors.png\"/></graphicssets>"
			+ "<cells><cell x=\"1\" y=\"1\" light=\"7\"><floor index=\"0\" tile=\"2\"/><floor index=\"1\" tile=\"5\"/></cell>"
			+ "<cell x=\"2\" y=\"1\" light=\"0\"><floor index=\"0\" tile=\"0\"/><wall type=\"3\"/></cell>"
			+ "<cell x=\"3\" y=\"2\" light=\"0\"><floor index=\"0\" tile=\"0\"/></cell></cells>"
			+ "<doors><door x=\"3\" y=\"2\" direction=\"6\" locked=\"true\" open=\"false\"/></doors>"
			+ "<objects><object id=\"Object40\" name=\"Chest\" strength=\"9\" movecost=\"2\">"
			+ "<objectcell x=\"1\" y=\"1\" type=\"0\" destroyedtype=\"1\" hitpoints=\"9\" blocksmovement=\"true\" blocksvision=\"false\"/>"
			+ "</object></objects>"
			+ "<rooms><room id=\"Room40\" name=\"Hall\" minx=\"0\" maxx=\"2\" miny=\"0\" maxy=\"1\" hotspotx=\"1\" hotspoty=\"0\">"
			+ "<link target=\"Room41\"/></room></rooms></map>");
		// Closing finishes the gzip stream; the file must be complete before Map.load reads it.
		writer.close();

		Map map = Map.load(file);

		assertEquals("Hand", map.getName());
		assertEquals(5, map.getHorizontalSize());
		assertEquals("doors.png", map.getDoorSets().elementAt(0));
		assertEquals(2, map.getCell(1, 1).getFloorSize());
		// With no index, getFloor returns the last floor listed for the cell, tile 5 here rather
		// than 2.
		assertEquals(5, map.getCell(1, 1).getFloor());
		assertEquals(7, map.getLight(1, 1));
		assertEquals(3, map.getCell(2, 1).getWall());
		Door door = map.getDoor(3, 2);
		// The direction attribute 6 is expected to come back as Map.WEST.
		assertEquals(Map.WEST, door.getDirection());
		assertTrue(door.isLocked());
		assertFalse(door.isOpen());
		MapObject chest = map.getObjectForPoint(new Point(1, 1));
		assertEquals("Chest", chest.getName());
		assertEquals(1, chest.getCells(1, 1)[0].getDestroyedType());
		assertTrue(chest.getCells(1, 1)[0].isBlockingMovement());
		Room hall = map.getRoom("Room40");
		// maxx and maxy become the bottom-right corner, (2, 1).
		assertEquals(new Point(2, 1), hall.getBottomRight());
		// The link keeps the target id Room41 even though no room with that id is in the file.
		assertEquals("Room41", hall.getLinkedRoomIds()[0]);
	}

	@Test
	public void saveAndLoadKeepEveryPartOfTheMap() throws Exception
	{
		Map map = new Map(6, 5);
		map.setName("Round trip");
		map.addFloorSet("floors.png");
		map.addWallSet("walls.png");
		map.addObjectSet("objects.png");
		map.addDoorSet("doors.png");
		map.setCellFloor(1, 1, 2);
		// addCellFloor stacks a second level on top, so the cell carries floors 2 and 6 in that
		// order.
		map.addCellFloor(1, 1, 6);
		map.setCellWall(2, 1, 1);
		map.setLight(3, 1, (byte)20);
		map.setCellFloor(4, 4, 0);
		Door door = new Door(4, 4, Map.EAST);
		door.setOpen(true);
		door.setLocked(true);
		map.addDoor(door);
		map.setCellFloor(0, 3, 0);
		MapObject table = new MapObject();
		table.setName("Table");
		table.addObjectCell(new MapObjectCell(0, 3, 2, 6, true, true));
		// The table spans two cells that are not next to each other, and a lookup by either point
		// should reach the same object.
		table.addObjectCell(new MapObjectCell(1, 1, 2, 6, true, false));
		map.addObject(table);
		Room first = new Room();
		first.setName("First");
		first.setTopLeft(new Point(0, 0));
		first.setBottomRight(new Point(2, 2));
		first.setHotSpot(new Point(1, 1));
		Room second = new Room();
		second.setName("Second");
		second.setTopLeft(new Point(3, 3));
		second.setBottomRight(new Point(5, 4));
		second.setHotSpot(new Point(4, 3));
		// Only first is linked to second here, yet after loading each room reports the other as
		// linked, so the link is expected to be kept both ways.
		first.addLinkedRoom(second);
		map.addRoom(first);
		map.addRoom(second);
		File file = folder.newFile("round.map");
		map.save(file);

		Map loaded = Map.load(file);

		assertEquals("Round trip", loaded.getName());
		assertEquals(2, loaded.getCell(1, 1).getFloor(0));
		assertEquals(6, loaded.getCell(1, 1).getFloor(1));
		assertEquals(1, loaded.getCell(2, 1).getWall());
		assertEquals(20, loaded.getLight(3, 1));
		Door loadedDoor = loaded.getDoor(4, 4);
		assertEquals(Map.EAST, loadedDoor.getDirection());
		assertTrue(loadedDoor.isOpen());
		assertTrue(loadedDoor.isLocked());
		assertEquals(1, loaded.getNumberOfObjects());
		MapObject loadedTable = loaded.getObjectForPoint(new Point(0, 3));
		assertEquals("Table", loadedTable.getName());
		assertNotNull(loadedTable.getCells(1, 1));
		assertTrue(loadedTable.getCells(0, 3)[0].isBlockingSight());
		// Rooms are looked up by the ids of the rooms built in memory, so those ids must survive
		// the save and load.
		assertEquals(new Point(3, 3), loaded.getRoom(second.getId()).getTopLeft());
		assertTrue(loaded.getRoom(first.getId()).hasLinked(second));
		assertTrue(loaded.getRoom(second.getId()).hasLinked(first));
		// Cell (5, 0) is never given a floor, wall or light, so the loaded map is expected to have
		// no cell there.
		assertNull(loaded.getCell(5, 0));
	}
}
