/*
 * Integration tests that launch the editor through MapMaker.main and drive it the way a user
 * would. Every test shares one static window, and each test starts with a fresh default map and
 * the Floors tool. Menu clicks are posted with invokeLater, because modal dialogs would otherwise
 * block the test thread. The test then polls for the dialog, fills it in on the event thread and
 * waits again. Mouse events are dispatched on the event thread at cell centres. The editor's map
 * is read from its private field by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
* The editor started as its users start it, from the packaged jar, and driven through its
* menus, dialogs, palettes and mouse events on the map.
*/
public class MapMakerIT
{
	/**
	 * A single window serves every test, so View menu state set in one test carries into the next.
	 */
	private static MapMaker frame;
	/**
	 * Set on the test thread and cleared on the event thread once a menu click returns; it is
	 * volatile so the polling test thread sees the change.
	 */
	private static volatile boolean busy;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		MapMaker.main(new String[0]);
		// Polls for the shown editor frame for up to 100 × 50 ms, or five seconds.
		for(int i=0;i<100 && frame == null;i++)
		{
			Thread.sleep(50);
			Frame[] frames = Frame.getFrames();
			for(int f=0;f<frames.length;f++)
				if(frames[f] instanceof MapMaker && frames[f].isShowing())
					frame = (MapMaker)frames[f];
		}
		assertNotNull(frame);
	}

	@Before
	public void newMap() throws Exception
	{
		// Accepts the New dialog unchanged. The tool is set separately because changeMap does not
		// reset the tool box.
		later("New...");
		answer(new String[0]);
		tool("Floors");
	}

	@Test
	public void startShowsTheNewMapWithItsSetsInThePalettes() throws Exception
	{
		MapPanel mapPanel = (MapPanel)find(frame, MapPanel.class, 0);
		Map map = map();
		assertEquals("New map", map.getName());
		assertEquals(40, map.getHorizontalSize());
		assertEquals(30, map.getVerticalSize());
		assertEquals(8, mapPanel.getFloorCells().size());
		assertEquals(4, mapPanel.getWallCells().size());
		assertEquals(4, mapPanel.getObjectCells().size());
		assertEquals(2, mapPanel.getDoorCells()[0].length);
		// The palettes must hold the same Vector objects as the map view, not copies.
		assertSame(mapPanel.getFloorCells(), palette(0).getCellImages());
		assertSame(mapPanel.getWallCells(), palette(1).getCellImages());
		assertSame(mapPanel.getObjectCells(), palette(2).getCellImages());
		assertNotNull(find(frame, DoorSelectionPanel.class, 0));
		assertNotNull(find(frame, OverviewMapPanel.class, 0));

		// Tile 6 is in the second row, third column of the four-wide palette.
		pick(palette(0), 6);
		assertSame(mapPanel.getFloorCells().elementAt(6), ((ImagePanel)find(frame, ImagePanel.class, 0)).getImage());
	}

	@Test
	public void newMapSwitchesViewOverviewAndPalettesOrReportsABadWidth() throws Exception
	{
		later("New...");
		answer(new String[] {"Cellar", "12", "8"});
		Map map = map();
		assertEquals("Cellar", map.getName());
		assertEquals(12, map.getHorizontalSize());
		MapPanel mapPanel = (MapPanel)find(frame, MapPanel.class, 0);
		// 12 cells at 32 px give 384 px.
		assertEquals(12 * 32, mapPanel.getPreferredSize().width);
		// 8 rows give 16 px, which is two pixels per cell, the same scale the overview press
		// further down relies on.
		assertEquals(16, find(frame, OverviewMapPanel.class, 0).getPreferredSize().height);
		assertSame(mapPanel.getFloorCells(), palette(0).getCellImages());

		later("New...");
		// Only two fields are filled in, so the height keeps its default and the non-numeric width
		// triggers the error message.
		answer(new String[] {"Bad", "wide"});
		assertEquals("Width and height must be numbers.", message());
		assertSame(map, map());
	}

	@Test
	public void newMapShowsEverySliceOfASetAndNoneOfAMissingOne() throws Exception
	{
		File sets = folder.newFolder("sets");
		// A 160 × 32 image is cut into five floor tiles. The missing wall set gives an empty
		// palette.
		ImageIO.write(new BufferedImage(5 * 32, 32, BufferedImage.TYPE_INT_RGB), "png", new File(sets, "five.png"));
		ResourceManager.addBaseURL(sets.toURI().toURL().toString());
		later("New...");
		answer(new String[] {"Odd", "12", "8", "five.png", "missing.png", "objects.png", "missing.png"});
		MapPanel mapPanel = (MapPanel)find(frame, MapPanel.class, 0);
		assertSame(mapPanel.getFloorCells(), palette(0).getCellImages());
		assertEquals(0, palette(1).getCellImages().size());
		// Five tiles at four per row make two rows: 2 × 32 px of tiles plus three 2 px gaps, or 70
		// px.
		assertEquals(2 * 32 + 3 * 2, palette(0).getPreferredSize().height);
		pick(palette(0), 4);
		assertSame(mapPanel.getFloorCells().elementAt(4), ((ImagePanel)find(frame, ImagePanel.class, 0)).getImage());
		// Palettes with an empty set, and the door panel of a missing set, must paint without
		// throwing.
		paint(palette(0));
		paint(palette(1));
		paint(find(frame, DoorSelectionPanel.class, 0));
	}

	@Test
	public void saveAndOpenRestoreTheMapAndAMissingFileIsReported() throws Exception
	{
		pick(palette(0), 4);
		// Paints floor tile 4 at (3,2). The file is saved, and the New in newMap leaves that cell
		// empty.
		mouse(MouseEvent.MOUSE_PRESSED, 3, 2, 0);
		File file = new File(folder.getRoot(), "saved.map");
		later("Save...");
		choose(file);
		newMap();
		assertNull(map().getCell(3, 2));

		later("Open...");
		choose(file);
		assertEquals(4, map().getCell(3, 2).getFloor());

		Map opened = map();
		later("Open...");
		// A missing file makes load return null, which is reported as "Cannot read" and keeps the
		// opened map.
		choose(new File(folder.getRoot(), "missing.map"));
		assertTrue(message().startsWith("Cannot read"));
		assertSame(opened, map());
	}

	@Test
	public void oldFormatKeepsObjectTypesAndRejectsAnotherFile() throws Exception
	{
		// The first press lays a floor with the Floors tool; the second press, after picking
		// object tile 3, places an unbound object cell there.
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5, 0);
		pick(palette(2), 3);
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5, 0);
		File file = new File(folder.getRoot(), "old.map");
		later("Export old...");
		choose(file);
		newMap();

		later("Import old...");
		choose(file);
		assertEquals(1, map().getNumberOfUnboundObjects());
		assertEquals(3, map().getObjectCell(0).getType());

		File other = folder.newFile("other.txt");
		FileOutputStream out = new FileOutputStream(other);
		out.write("not a map at all".getBytes());
		out.close();
		Map imported = map();
		later("Import old...");
		choose(other);
		// Plain text in the old format throws, so the error reads "Cannot open" and the imported
		// map stays.
		assertTrue(message().startsWith("Cannot open"));
		assertSame(imported, map());
	}

	@Test
	public void toolsPaintFloorsWallsDoorsLightAndObjects() throws Exception
	{
		pick(palette(0), 3);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 2, 1, InputEvent.BUTTON1_DOWN_MASK);
		// This drag stays in (2,1), which was already edited, so it is skipped despite Shift, and
		// the cell keeps one floor.
		mouse(MouseEvent.MOUSE_DRAGGED, 2, 1, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		pick(palette(0), 5);
		// Shift with a press adds floor 5 as a second layer on (1,1).
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, InputEvent.SHIFT_DOWN_MASK);
		// Column 40 lies outside a map whose columns run from 0 to 39, so the bounds check ignores
		// the press.
		mouse(MouseEvent.MOUSE_PRESSED, 40, 1, 0);
		Map map = map();
		assertEquals(3, map.getCell(2, 1).getFloor());
		assertEquals(1, map.getCell(2, 1).getFloorSize());
		assertEquals(3, map.getCell(1, 1).getFloor(0));
		assertEquals(5, map.getCell(1, 1).getFloor(1));
		assertNull(map.getCell(39, 1));

		DoorSelectionPanel doors = (DoorSelectionPanel)find(frame, DoorSelectionPanel.class, 0);
		// Door tile 1 maps to NORTH and tile 2 to EAST through DOOR_DIRECTIONS. The press at
		// (3,1), a cell with no floor, is asserted to leave no cell there.
		pick(doors, 1);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		pick(doors, 2);
		mouse(MouseEvent.MOUSE_PRESSED, 2, 1, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 3, 1, 0);
		assertEquals(Map.NORTH, map.getDoor(1, 1).getDirection());
		assertEquals(Map.EAST, map.getDoor(2, 1).getDirection());
		assertNull(map.getCell(3, 1));

		pick(palette(1), 2);
		mouse(MouseEvent.MOUSE_PRESSED, 2, 1, 0);
		// A wall placed over the door at (2,1) is asserted to remove the door.
		assertFalse(map.getCell(2, 1).hasDoor());
		assertNull(map.getDoor(2, 1));
		assertEquals(2, map.getCell(2, 1).getWall());

		tool("Light");
		set((JSpinner)find(frame, JSpinner.class, 1), Integer.valueOf(12));
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		assertEquals(12, map.getLight(1, 1));

		pick(palette(2), 2);
		set((JSpinner)find(frame, JSpinner.class, 0), Integer.valueOf(7));
		set((JCheckBox)find(frame, JCheckBox.class, 0), Boolean.TRUE);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		MapObjectCell objectCell = map.getObjectCell(0);
		assertEquals(2, objectCell.getType());
		assertEquals(7, objectCell.getHitPoints());
		assertTrue(objectCell.isBlockingMovement());
		assertFalse(objectCell.isBlockingSight());
	}

	@Test
	public void viewMenuReachesTheMapViewAndTheOverviewScrollsIt() throws Exception
	{
		MapPanel mapPanel = (MapPanel)find(frame, MapPanel.class, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 0, 0, 0);
		tool("Light");
		set((JSpinner)find(frame, JSpinner.class, 1), Integer.valueOf(31));
		mouse(MouseEvent.MOUSE_PRESSED, 0, 0, 0);
		// The floor tile's own centre colour, with the alpha byte masked off. With Lights on and a
		// light of 31, the drawn colour must differ from it; once Lights is turned off, the two
		// must match.
		int floor = ((BufferedImage)mapPanel.getFloorCells().elementAt(0)).getRGB(16, 16) & 0xffffff;
		assertFalse(floor == colour(mapPanel, 0, 0));
		later("Lights");
		await();
		assertEquals(floor, colour(mapPanel, 0, 0));

		later("Zoom in");
		await();
		assertEquals(64, mapPanel.getCellSize());
		// One zoom in doubles 32 to 64 px, so 40 columns give 2560 px. Zoom out restores 32 px for
		// the later tests.
		assertEquals(40 * 64, mapPanel.getPreferredSize().width);
		later("Zoom out");
		await();

		final OverviewMapPanel overview = (OverviewMapPanel)find(frame, OverviewMapPanel.class, 0);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// At two pixels per overview cell, this point lies in cell (39,29), the
				// bottom-right one.
				overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_PRESSED, 0, 0, 39 * 2 + 1, 29 * 2 + 1, 1, false, 1));
			}
		});
		assertTrue(mapPanel.getVisibleRect().contains(new Rectangle(39 * 32, 29 * 32, 32, 32)));
		// Turns Lights back on, because the shared window keeps the View state.
		later("Lights");
		await();
	}

	@Test
	public void nudgedSelectionMovesWithItsCellsAndDeleteRemovesThem() throws Exception
	{
		// Floors go at (2,2), (3,2) and (3,3). A south door goes at (2,2), and object cells at
		// (3,2) and (3,3).
		mouse(MouseEvent.MOUSE_PRESSED, 2, 2, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 3, 2, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 3, 3, 0);
		pick((DoorSelectionPanel)find(frame, DoorSelectionPanel.class, 0), 0);
		mouse(MouseEvent.MOUSE_PRESSED, 2, 2, 0);
		pick(palette(2), 0);
		mouse(MouseEvent.MOUSE_PRESSED, 3, 2, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 3, 3, 0);
		tool("Select");
		// Only (3,3) is selected, so Crate is made from that one cell and (3,2) stays an unbound
		// cell.
		mouse(MouseEvent.MOUSE_PRESSED, 3, 3, 0);
		later("Make object from selection");
		answer(new String[] {"Crate"});
		mouse(MouseEvent.MOUSE_PRESSED, 2, 2, 0);
		// Selects (2,2) to (3,3). The two nudges east move everything by two columns: the door to
		// (4,2), the unbound cell to (5,2) and Crate's top left to (5,3).
		mouse(MouseEvent.MOUSE_DRAGGED, 3, 3, InputEvent.BUTTON1_DOWN_MASK);
		later("Nudge east");
		await();
		later("Nudge east");
		await();
		Map map = map();
		assertNull(map.getCell(2, 2));
		assertNull(map.getCell(3, 2));
		assertNotNull(map.getCell(4, 2));
		assertNotNull(map.getCell(5, 2));
		assertEquals(MapMaker.SELECTED, map.getUtility(5, 2));
		assertNull(map.getDoor(2, 2));
		assertEquals(Map.SOUTH, map.getDoor(4, 2).getDirection());
		assertTrue(map.getObjectCell(0).isLocatedIn(5, 2));
		assertEquals(new Point(5, 3), map.getObjectForPoint(new Point(5, 3)).getTopLeft());

		File file = new File(folder.getRoot(), "nudged.map");
		later("Save...");
		choose(file);
		// Deleting after saving lets the reopened file prove that the nudged door and object were
		// saved.
		later("Delete selected");
		await();
		assertNull(map.getCell(4, 2));
		assertNull(map.getCell(5, 2));
		assertNull(map.getDoor(4, 2));
		assertEquals(0, map.getNumberOfUnboundObjects());

		later("Open...");
		choose(file);
		assertEquals(Map.SOUTH, map().getDoor(4, 2).getDirection());
		assertEquals(new Point(5, 3), map().getObject(0).getBottomRight());
	}

	@Test
	public void objectIsMadeFromSelectedCellsAndRemovedByARightClick() throws Exception
	{
		later("Make object from selection");
		// Nothing is selected yet, so making an object only shows the message.
		assertEquals("No unbound object cells are selected.", message());

		mouse(MouseEvent.MOUSE_PRESSED, 6, 6, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 8, 7, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 6, 7, 0);
		pick(palette(2), 0);
		mouse(MouseEvent.MOUSE_PRESSED, 6, 6, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 8, 7, 0);
		tool("Select");
		// The rectangle (6,6) to (8,7) also covers (6,7), which has a floor but no object cell
		// yet.
		mouse(MouseEvent.MOUSE_PRESSED, 6, 6, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 8, 7, InputEvent.BUTTON1_DOWN_MASK);
		later("Make object from selection");
		answer(new String[] {"Bench"});
		Map map = map();
		assertEquals(0, map.getNumberOfUnboundObjects());
		assertEquals(1, map.getNumberOfObjects());
		assertEquals("Bench", map.getObject(0).getName());
		assertNotNull(map.getObject(0).getCells(8, 7));

		// (7, 6) in the object's bounds is empty, (6, 7) holds an unbound cell
		tool("Objects");
		// With the Objects tool, a left press adds an unbound cell at (6,7). A right press at
		// (8,7) removes Bench only, and the unbound cell stays.
		mouse(MouseEvent.MOUSE_PRESSED, 6, 7, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 8, 7, InputEvent.BUTTON3_DOWN_MASK);
		assertEquals(0, map.getNumberOfObjects());
		assertTrue(map.getCell(6, 7).hasObjects());
	}

	@Test
	public void roomsAreMadeLinkedAndRemovedWithTheirLinks() throws Exception
	{
		later("Make room from selection");
		assertEquals("No cells are selected.", message());

		tool("Select");
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 3, 5, InputEvent.BUTTON1_DOWN_MASK);
		later("Make room from selection");
		answer(new String[] {"Hall"});
		// A new press restarts the selection at (10,1) alone, so Store covers that single cell.
		mouse(MouseEvent.MOUSE_PRESSED, 10, 1, 0);
		later("Make room from selection");
		answer(new String[] {"Store"});
		Map map = map();
		Room hall = map.getRoomForPoint(new Point(2, 2));
		Room store = map.getRoomForPoint(new Point(10, 1));
		assertEquals("Hall", hall.getName());
		assertEquals(new Point(3, 5), hall.getBottomRight());
		// The hot spot is ((1+3)/2, (1+5)/2) = (2,3).
		assertEquals(new Point(2, 3), hall.getHotSpot());

		tool("Rooms");
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		// A press in Hall and then one in Store links them; the asserts require the link to hold
		// both ways.
		mouse(MouseEvent.MOUSE_PRESSED, 10, 1, 0);
		assertTrue(hall.hasLinked(store));
		assertTrue(store.hasLinked(hall));

		// A right click anywhere inside Hall removes it, and Store must no longer list it as
		// linked.
		mouse(MouseEvent.MOUSE_PRESSED, 2, 4, InputEvent.BUTTON3_DOWN_MASK);
		assertNull(map.getRoomForPoint(new Point(2, 2)));
		assertFalse(store.hasLinked(hall));
	}

	@Test
	public void destroyedObjectIsDrawnWithItsDestroyedSlice() throws Exception
	{
		Map map = MapMaker.createMap(new String[] {"Ruin", "2", "2", "floors.png", "walls.png", "objects.png", "doors.png"});
		map.setCellFloor(1, 1, 0);
		MapObject statue = new MapObject();
		statue.addObjectCell(new MapObjectCell(1, 1, 2, 4, true, true));
		map.addObject(statue);
		// 20 damage against 4 hit points makes applyDamage report true. The cell must then be
		// drawn with object tile 3 instead of its own tile 2.
		assertTrue(statue.applyDamage(20));
		MapPanel mapPanel = new MapPanel(map, 32, 2, 2);
		assertEquals(((BufferedImage)mapPanel.getObjectCells().elementAt(3)).getRGB(16, 16) & 0xffffff, colour(mapPanel, 1, 1));
	}

	// The map that the editor shows
	private static Map map() throws Exception
	{
		// The map field is private, so it is read by reflection; it reflects the map after any
		// changeMap.
		Field field = MapMaker.class.getDeclaredField("map");
		field.setAccessible(true);
		return (Map)field.get(frame);
	}

	private static CellSelectionPanel palette(int index)
	{
		// Palettes are found in the side panel's order: floors, walls, then objects.
		return (CellSelectionPanel)find(frame, CellSelectionPanel.class, index);
	}

	// The index-th component of a class, in the order of the window
	private static Component find(Container container, Class type, int index)
	{
		Vector found = new Vector();
		collect(container, type, found);
		// Returns null when fewer than index + 1 components match.
		return index < found.size() ? (Component)found.elementAt(index) : null;
	}

	/**
	 * Depth first, each component before its children, so indexes follow the window's build order.
	 */
	private static void collect(Container container, Class type, Vector found)
	{
		Component[] children = container.getComponents();
		for(int i=0;i<children.length;i++)
		{
			if(type.isInstance(children[i]))
				found.add(children[i]);
			if(children[i] instanceof Container)
				collect((Container)children[i], type, found);
		}
	}

	// Clicks a menu item without waiting, as its dialogs block
	private static void later(final String text)
	{
		// Set before posting, so await cannot see a stale false.
		busy = true;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Vector items = new Vector();
				for(int m=0;m<frame.getJMenuBar().getMenuCount();m++)
					collect(frame.getJMenuBar().getMenu(m).getPopupMenu(), JMenuItem.class, items);
				for(int i=0;i<items.size();i++)
					if(((JMenuItem)items.elementAt(i)).getText().equals(text))
						((JMenuItem)items.elementAt(i)).doClick();
				busy = false;
			}
		});
	}

	// Waits until the menu action is done or shows a dialog
	private static void await() throws Exception
	{
		// Waits up to 200 × 25 ms for the command to finish or for a dialog to appear.
		for(int i=0;i<200 && busy && showingDialog() == null;i++)
			Thread.sleep(25);
	}

	private static JDialog showingDialog()
	{
		Window[] windows = Window.getWindows();
		for(int w=0;w<windows.length;w++)
			if(windows[w] instanceof JDialog && windows[w].isShowing())
				return (JDialog)windows[w];
		return null;
	}

	private static JDialog dialog() throws Exception
	{
		// Waits up to five seconds for any showing dialog and fails if none appears.
		for(int i=0;i<200 && showingDialog() == null;i++)
			Thread.sleep(25);
		assertNotNull(showingDialog());
		return showingDialog();
	}

	// Fills the dialog's first text fields and presses its OK button
	private static void answer(final String[] texts) throws Exception
	{
		final JDialog dialog = dialog();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Text i goes into the dialog's i-th text field in window order. With no texts,
				// this just presses OK, which also closes a message dialog.
				for(int i=0;i<texts.length;i++)
					((JTextField)find(dialog, JTextField.class, i)).setText(texts[i]);
				Vector buttons = new Vector();
				collect(dialog, AbstractButton.class, buttons);
				for(int i=0;i<buttons.size();i++)
					if("OK".equals(((AbstractButton)buttons.elementAt(i)).getText()))
						((AbstractButton)buttons.elementAt(i)).doClick();
			}
		});
		await();
	}

	// The message of the dialog on screen, which is then closed
	private static String message() throws Exception
	{
		// The message is cast to String, so this works only for dialogs shown with a text message.
		// The dialog is closed before the text is returned.
		String text = (String)((JOptionPane)find(dialog(), JOptionPane.class, 0)).getMessage();
		answer(new String[0]);
		return text;
	}

	private static void choose(final File file) throws Exception
	{
		final JFileChooser chooser = (JFileChooser)find(dialog(), JFileChooser.class, 0);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Approving closes the chooser, so the waiting openMap or saveMap continues with
				// this file.
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		await();
	}

	private static void tool(final String name) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JComboBox)find(frame, JComboBox.class, 0)).setSelectedItem(name);
			}
		});
	}

	private static void set(final Component control, final Object value) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				if(control instanceof JSpinner)
					((JSpinner)control).setValue(value);
				else
					((JCheckBox)control).setSelected(((Boolean)value).booleanValue());
			}
		});
	}

	// A press on the tile of a palette, four tiles a row
	private static void pick(Component palette, int index) throws Exception
	{
		// Tiles sit 34 px apart (32 px plus 2 px padding), and +16 hits the centre. Tile 6 is
		// pressed at (84,50).
		press(palette, (index % 4) * 34 + 16, (index / 4) * 34 + 16, MouseEvent.MOUSE_PRESSED, 0);
	}

	// A press or drag at the centre of a map cell
	private static void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		MapPanel mapPanel = (MapPanel)find(frame, MapPanel.class, 0);
		// Uses the current cell size, so presses still land on the right cell after zooming.
		int size = mapPanel.getCellSize();
		press(mapPanel, x * size + size / 2, y * size + size / 2, id, modifiers);
	}

	private static void press(final Component target, final int x, final int y, final int id, final int modifiers) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The button is derived from the BUTTON3 mask, so
				// SwingUtilities.isRightMouseButton sees a right click.
				int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
				target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
			}
		});
	}

	// Paints a component at its preferred size, as the window would
	private static void paint(final Component component) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// A component not yet laid out may have zero size, so it is sized to its preferred
				// size before painting.
				Dimension size = component.getPreferredSize();
				component.setSize(size);
				component.paint(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		});
	}

	// The colour at the centre of a map cell, as the map view paints it
	private static int colour(final MapPanel mapPanel, final int x, final int y) throws Exception
	{
		// The image covers the whole map. The sample point assumes a cell size of 32, and the mask
		// drops the alpha byte.
		final BufferedImage image = new BufferedImage(mapPanel.getPreferredSize().width, mapPanel.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				mapPanel.setSize(mapPanel.getPreferredSize());
				Graphics g = image.getGraphics();
				g.setClip(0, 0, image.getWidth(), image.getHeight());
				mapPanel.paint(g);
			}
		});
		return image.getRGB(x * 32 + 16, y * 32 + 16) & 0xffffff;
	}
}
