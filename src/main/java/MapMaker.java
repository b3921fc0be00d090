/*
 * A Swing map editor window that holds one Map and edits it through a map view, an overview, tile
 * palettes and menus. Presses and drags on the map view go to editCell, which applies the tool
 * chosen in the tool box with the tile last picked for that tool. Every menu item goes through one
 * listener, so it runs menuCommand and then refresh. A palette click stores its tile in tileTypes
 * and switches the tool to match. New, Open and Import replace the map through changeMap, which
 * rebuilds the palettes from the new map view's images.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/*
* The main window of the map editor: the map view, its overview, the palettes and the menus.
*/
public class MapMaker extends JFrame
{
	// Utility value of a selected cell
	public static final int SELECTED = 1;
	
	/**
	 * Pixel size of a map cell at the start and of each palette tile; zooming changes only the map
	 * view's own cell size.
	 */
	private static final int CELL_SIZE = 32;
	/**
	 * Space between palette tiles; the tests' pick helper relies on a tile pitch of CELL_SIZE +
	 * PADDING = 34.
	 */
	private static final int PADDING = 2;
	
	// Tools, in the order of the tool box; the first four are also the palettes
	private static final String[] TOOLS = {"Floors", "Walls", "Objects", "Doors", "Light", "Select", "Rooms"};
	/**
	 * These indexes must follow the order of TOOLS, because editCell compares them with the tool
	 * box's selected index. FLOORS to DOORS also index tileTypes, which holds four entries.
	 */
	private static final int FLOORS = 0;
	private static final int WALLS = 1;
	private static final int OBJECTS = 2;
	private static final int DOORS = 3;
	private static final int LIGHT = 4;
	private static final int SELECT = 5;
	private static final int ROOMS = 6;
	
	// The door palette's index is the row that MapPanel.drawCell draws for a direction
	private static final int[] DOOR_DIRECTIONS = {Map.SOUTH, Map.NORTH, Map.EAST, Map.WEST};
	
	/**
	 * Parallel arrays. Entry i gives the menu label "Nudge " + NUDGES[i], the direction passed to
	 * nudgeSelection and the arrow key that, with Ctrl, triggers the item.
	 */
	private static final String[] NUDGES = {"north", "east", "south", "west"};
	private static final int[] NUDGE_DIRECTIONS = {Map.NORTH, Map.EAST, Map.SOUTH, Map.WEST};
	private static final int[] NUDGE_KEYS = {KeyEvent.VK_UP, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT};
	
	// The questions of the New map dialog and their answers for the map at start
	private static final String[] MAP_FIELDS = {"Name", "Width", "Height", "Floor set", "Wall set", "Object set", "Door set"};
	/**
	 * createMap reads these by position: 0 is the name, 1 the width, 2 the height, and 3 to 6 the
	 * floor, wall, object and door sets. main builds the first map straight from this array.
	 */
	private static final String[] MAP_DEFAULTS = {"New map", "40", "30", "floors.png", "walls.png", "objects.png", "doors.png"};
	
	private Map map;
	private MapPanel mapPanel;
	private OverviewMapPanel overviewMapPanel;
	private ImagePanel imagePanel;
	private CellSelectionPanel floorPanel;
	private CellSelectionPanel wallPanel;
	private CellSelectionPanel objectPanel;
	private DoorSelectionPanel doorPanel;
	/**
	 * Kept so that changeMap can put a newly built door panel in its viewport.
	 */
	private JScrollPane doorScrollPane;
	private JComboBox toolBox;
	private JSpinner lightSpinner;
	private JSpinner hitPointsSpinner;
	private JCheckBox blocksMovementBox;
	private JCheckBox blocksSightBox;
	private JFileChooser fileChooser = new JFileChooser();
	
	// The tile chosen in each palette, indexed by tool
	private int[] tileTypes = new int[4];
	// The last cell edited by a press or drag, the corner where a selection began
	// and the room clicked first to link it
	private Point lastCell;
	private Point selectionStart;
	private Room linkRoom;
	
	/**
	 * Shared by every menu item. Because it always calls refresh, even a command that only shows a
	 * dialog repaints the map view and the overview.
	 */
	private ActionListener menuListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			menuCommand(e);
			refresh();
		}
	};
	
	public MapMaker(Map map)
	{
		super("MapMaker - " + map.getName());
		this.map = map;
		
		mapPanel = new MapPanel(map, CELL_SIZE, 20, 15);
		MouseAdapter mapMouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// A press clears lastCell so that it edits its cell even if the last drag ended
				// there. It clears selectionStart so that the Select tool anchors a new rectangle
				// at this press.
				lastCell = null;
				selectionStart = null;
				editCell(e, false);
			}
			
			public void mouseDragged(MouseEvent e)
			{
				editCell(e, true);
			}
		};
		// The same adapter receives presses as a mouse listener and drags as a motion listener.
		mapPanel.addMouseListener(mapMouse);
		mapPanel.addMouseMotionListener(mapMouse);
		
		overviewMapPanel = new OverviewMapPanel(map);
		overviewMapPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Turns the overview point into a cell and scrolls the map view to that cell at
				// the current cell size, so this still works after zooming.
				Point cell = overviewMapPanel.getCell(e.getPoint());
				int size = mapPanel.getCellSize();
				mapPanel.scrollRectToVisible(new Rectangle(cell.x * size, cell.y * size, size, size));
			}
		});
		
		// The last argument is the tool index, which is where a pick on this palette is stored in
		// tileTypes. The floor palette gets two rows; the wall and object palettes get one.
		floorPanel = createPalette(mapPanel.getFloorCells(), 2, FLOORS);
		wallPanel = createPalette(mapPanel.getWallCells(), 1, WALLS);
		objectPanel = createPalette(mapPanel.getObjectCells(), 1, OBJECTS);
		doorScrollPane = titled(new JScrollPane(createDoorPanel()), "Doors");
		imagePanel = new ImagePanel(null, PADDING, Color.white);
		// Shows floor tile 0, which matches the initial zero in tileTypes and the first tool,
		// Floors.
		imagePanel.setImage(floorPanel.getCellImage(0));
		
		toolBox = new JComboBox(TOOLS);
		// Light values range from 0 to LIGHT_LEVELS - 1. editCell stores the chosen value as a
		// byte.
		lightSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MapPanel.LIGHT_LEVELS - 1, 1));
		hitPointsSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 9999, 1));
		blocksMovementBox = new JCheckBox("Blocks movement");
		blocksSightBox = new JCheckBox("Blocks sight");
		JPanel objectControls = new JPanel(new GridLayout(0, 1));
		objectControls.add(row(new Component[] {new JLabel("Hit points"), hitPointsSpinner}));
		objectControls.add(blocksMovementBox);
		objectControls.add(blocksSightBox);
		
		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
		side.add(row(new Component[] {overviewMapPanel}));
		// ImagePanel takes only layout sizes, so it goes where the layout sets its bounds
		side.add(imagePanel);
		side.add(row(new Component[] {new JLabel("Tool"), toolBox}));
		side.add(row(new Component[] {titled(new JScrollPane(floorPanel), "Floors")}));
		side.add(row(new Component[] {titled(new JScrollPane(wallPanel), "Walls")}));
		side.add(row(new Component[] {titled(new JScrollPane(objectPanel), "Objects"), objectControls}));
		side.add(row(new Component[] {doorScrollPane}));
		side.add(row(new Component[] {new JLabel("Light"), lightSpinner}));
		
		getContentPane().add(new JScrollPane(mapPanel), BorderLayout.CENTER);
		getContentPane().add(side, BorderLayout.EAST);
		setJMenuBar(createMenuBar());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pack();
	}
	
	// Builds a map from the answers of the New map dialog; a size that is no number throws
	public static Map createMap(String[] values)
	{
		// Width is values[1] and height values[2], both trimmed. A non-numeric size throws
		// NumberFormatException before any set is added, so the caller's current map stays in
		// place.
		Map newMap = new Map(Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()));
		newMap.setName(values[0]);
		newMap.addFloorSet(values[3]);
		newMap.addWallSet(values[4]);
		newMap.addObjectSet(values[5]);
		newMap.addDoorSet(values[6]);
		return newMap;
	}
	
	private JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		addItem(file, new JMenuItem("New..."), null);
		addItem(file, new JMenuItem("Open..."), null);
		addItem(file, new JMenuItem("Save..."), null);
		addItem(file, new JMenuItem("Import old..."), null);
		addItem(file, new JMenuItem("Export old..."), null);
		addItem(file, new JMenuItem("Exit"), null);
		menuBar.add(file);
		
		JMenu edit = new JMenu("Edit");
		addItem(edit, new JMenuItem("Clear selection"), null);
		// Delete without modifiers. The nudge items below use Ctrl plus an arrow key.
		addItem(edit, new JMenuItem("Delete selected"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		for(int i=0;i<NUDGES.length;i++)
			addItem(edit, new JMenuItem("Nudge " + NUDGES[i]), KeyStroke.getKeyStroke(NUDGE_KEYS[i], InputEvent.CTRL_DOWN_MASK));
		addItem(edit, new JMenuItem("Make object from selection"), null);
		addItem(edit, new JMenuItem("Make room from selection"), null);
		menuBar.add(edit);
		
		JMenu view = new JMenu("View");
		// The three check box items pass their own selected state to the map view each time they
		// are clicked.
		addItem(view, new JCheckBoxMenuItem("Lights", true), null);
		addItem(view, new JCheckBoxMenuItem("Rooms"), null);
		addItem(view, new JCheckBoxMenuItem("Object bounds"), null);
		addItem(view, new JMenuItem("Zoom in"), null);
		addItem(view, new JMenuItem("Zoom out"), null);
		menuBar.add(view);
		return menuBar;
	}
	
	private void addItem(JMenu menu, JMenuItem item, KeyStroke key)
	{
		// A null key leaves the item without a shortcut.
		item.setAccelerator(key);
		item.addActionListener(menuListener);
		menu.add(item);
	}
	
	private void menuCommand(ActionEvent e)
	{
		// Each item's action command is its label, so every branch here matches a label exactly.
		// Renaming an item without changing the matching branch silently disables it. Zoom doubles
		// or halves the cell size, and zoom out stops at 1 (for example 32, 16, ..., 1).
		String command = e.getActionCommand();
		if(command.equals("New..."))
			newMap();
		else if(command.equals("Open..."))
			openMap(false);
		else if(command.equals("Save..."))
			saveMap(false);
		else if(command.equals("Import old..."))
			openMap(true);
		else if(command.equals("Export old..."))
			saveMap(true);
		else if(command.equals("Exit"))
			System.exit(0);
		else if(command.equals("Clear selection"))
			map.clearSelection();
		else if(command.equals("Delete selected"))
			map.deleteSelected();
		else if(command.equals("Make object from selection"))
			makeObject();
		else if(command.equals("Make room from selection"))
			makeRoom();
		else if(command.equals("Lights"))
			mapPanel.setDrawLights(((JCheckBoxMenuItem)e.getSource()).isSelected());
		else if(command.equals("Rooms"))
			mapPanel.setDrawRooms(((JCheckBoxMenuItem)e.getSource()).isSelected());
		else if(command.equals("Object bounds"))
			mapPanel.setDrawObjectBounds(((JCheckBoxMenuItem)e.getSource()).isSelected());
		else if(command.equals("Zoom in"))
			mapPanel.setCellSize(mapPanel.getCellSize() * 2);
		else if(command.equals("Zoom out") && mapPanel.getCellSize() > 1)
			mapPanel.setCellSize(mapPanel.getCellSize() / 2);
		// Runs after the chain for every command; only the four "Nudge ..." labels match here.
		for(int i=0;i<NUDGES.length;i++)
			if(command.equals("Nudge " + NUDGES[i]))
				map.nudgeSelection(NUDGE_DIRECTIONS[i]);
	}
	
	// A press or drag on the map with the chosen tool
	private void editCell(MouseEvent e, boolean dragged)
	{
		// Ignores points outside the map's preferred area. A press to the right of a 40-cell-wide
		// map therefore edits nothing.
		if(!new Rectangle(mapPanel.getPreferredSize()).contains(e.getPoint()))
			return;
		Point cell = mapPanel.getCell(e.getPoint());
		// A drag that stays in the same cell does nothing, so a tile is applied once per cell
		// rather than once per mouse move. A press also sets lastCell, so a drag inside the
		// pressed cell is skipped too.
		if(dragged && cell.equals(lastCell))
			return;
		lastCell = cell;
		int tool = toolBox.getSelectedIndex();
		// Only Floors, Walls, Light and Select follow drags. Objects, Doors and Rooms act once per
		// press.
		if(dragged && tool != FLOORS && tool != WALLS && tool != LIGHT && tool != SELECT)
			return;
		boolean rightButton = SwingUtilities.isRightMouseButton(e);
		switch(tool)
		{
			case FLOORS:
				// With Shift held, the floor tile is added on top of the cell's existing floors;
				// without Shift, the cell's floor is set to this tile.
				if(e.isShiftDown())
					map.addCellFloor(cell.x, cell.y, tileTypes[FLOORS]);
				else
					map.setCellFloor(cell.x, cell.y, tileTypes[FLOORS]);
				break;
			case WALLS:
				map.setCellWall(cell.x, cell.y, tileTypes[WALLS]);
				break;
			case OBJECTS:
				// A right click removes the whole object at the cell. A left click adds an unbound
				// object cell that takes its hit points and blocking flags from the side controls.
				if(rightButton)
				{
					MapObject object = map.getObjectForPoint(cell);
					if(object != null)
						map.removeObject(object);
				}
				else
					map.addObjectCell(new MapObjectCell(cell.x, cell.y, tileTypes[OBJECTS], 
						((Integer)hitPointsSpinner.getValue()).intValue(), 
						blocksMovementBox.isSelected(), blocksSightBox.isSelected()));
				break;
			case DOORS:
				// The picked door tile indexes DOOR_DIRECTIONS: tile 1 gives NORTH and tile 2
				// gives EAST.
				map.addDoor(new Door(cell.x, cell.y, DOOR_DIRECTIONS[tileTypes[DOORS]]));
				break;
			case LIGHT:
				map.setLight(cell.x, cell.y, ((Integer)lightSpinner.getValue()).byteValue());
				break;
			case SELECT:
				// The press cell is the anchor. Each drag clears the selection and reselects the
				// whole rectangle from the anchor to the current cell, so dragging back shrinks
				// it. For example, an anchor of (2,2) dragged to (3,3) selects four cells.
				if(selectionStart == null)
					selectionStart = cell;
				map.clearSelection();
				for(int x=Math.min(selectionStart.x, cell.x);x<=Math.max(selectionStart.x, cell.x);x++)
					for(int y=Math.min(selectionStart.y, cell.y);y<=Math.max(selectionStart.y, cell.y);y++)
						map.setUtility(x, y, SELECTED);
				break;
			case ROOMS:
				// A right click removes the room under the cell and cancels any pending link. A
				// left click on a second, different room links the first room to it. Otherwise the
				// clicked room, or null if there is none, becomes the pending room.
				Room room = map.getRoomForPoint(cell);
				if(rightButton)
				{
					if(room != null)
						map.removeRoom(room);
					linkRoom = null;
				}
				else if(linkRoom != null && room != null && room != linkRoom)
				{
					linkRoom.addLinkedRoom(room);
					linkRoom = null;
				}
				else
					linkRoom = room;
				break;
		}
		refresh();
	}
	
	private void makeObject()
	{
		// A null result means nothing was selected. Cancelling the name dialog also returns null
		// and leaves the map unchanged.
		MapObjectCell[] cells = map.getSelectedUnboundObjectCells();
		if(cells == null)
		{
			JOptionPane.showMessageDialog(this, "No unbound object cells are selected.");
			return;
		}
		String name = JOptionPane.showInputDialog(this, "Object name:");
		if(name == null)
			return;
		MapObject object = new MapObject();
		object.setName(name);
		// Each cell moves into the new object and is removed from the map's unbound cells at its
		// position.
		for(int i=0;i<cells.length;i++)
		{
			object.addObjectCell(cells[i]);
			map.removeUnboundObjectCells(cells[i].getX(), cells[i].getY());
		}
		map.addObject(object);
	}
	
	private void makeRoom()
	{
		// The minimums start at the map size and the maximums at -1, so the first selected cell
		// replaces both. If maxX is still -1 afterwards, no cell was selected.
		int minX = map.getHorizontalSize(), minY = map.getVerticalSize(), maxX = -1, maxY = -1;
		for(int x=0;x<map.getHorizontalSize();x++)
			for(int y=0;y<map.getVerticalSize();y++)
				if(map.getUtility(x, y) == SELECTED)
				{
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxX = Math.max(maxX, x);
					maxY = Math.max(maxY, y);
				}
		if(maxX < 0)
		{
			JOptionPane.showMessageDialog(this, "No cells are selected.");
			return;
		}
		String name = JOptionPane.showInputDialog(this, "Room name:");
		if(name == null)
			return;
		Room room = new Room();
		room.setName(name);
		room.setTopLeft(new Point(minX, minY));
		room.setBottomRight(new Point(maxX, maxY));
		// Integer division rounds the centre down. A room from (1,1) to (3,5) gets its hot spot at
		// (2,3).
		room.setHotSpot(new Point((minX + maxX) / 2, (minY + maxY) / 2));
		map.addRoom(room);
	}
	
	private void newMap()
	{
		JPanel questions = new JPanel(new GridLayout(0, 2));
		JTextField[] answers = new JTextField[MAP_FIELDS.length];
		for(int i=0;i<MAP_FIELDS.length;i++)
		{
			answers[i] = new JTextField(MAP_DEFAULTS[i], 12);
			questions.add(new JLabel(MAP_FIELDS[i]));
			questions.add(answers[i]);
		}
		// Cancelling or closing the dialog keeps the current map. The fields start with
		// MAP_DEFAULTS each time.
		if(JOptionPane.showConfirmDialog(this, questions, "New map", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		String[] values = new String[MAP_FIELDS.length];
		for(int i=0;i<MAP_FIELDS.length;i++)
			values[i] = answers[i].getText();
		try
		{
			changeMap(createMap(values));
		}
		catch(NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(this, "Width and height must be numbers.");
		}
	}
	
	private void openMap(boolean oldFormat)
	{
		if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = fileChooser.getSelectedFile();
		try
		{
			Map newMap;
			if(oldFormat)
				newMap = Map.loadOld(file);
			else
				newMap = Map.load(file);
			// A null result from load is reported as "Cannot read", while any thrown exception
			// becomes "Cannot open"; in both cases the shown map stays.
			if(newMap == null)
				JOptionPane.showMessageDialog(this, "Cannot read " + file);
			else
				changeMap(newMap);
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Cannot open " + file + ": " + ex);
		}
	}
	
	private void saveMap(boolean oldFormat)
	{
		if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = fileChooser.getSelectedFile();
		try
		{
			if(oldFormat)
				map.saveOld(file);
			else
				map.save(file);
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Cannot save " + file + ": " + ex);
		}
	}
	
	// New, Open and Import switch to their map here
	private void changeMap(Map newMap)
	{
		// linkRoom belongs to the old map, so it is dropped. tileTypes is reset to the first tile
		// of each palette, and the preview is cleared.
		map = newMap;
		linkRoom = null;
		tileTypes = new int[4];
		imagePanel.setImage(null);
		// This must come before the palettes are updated, because their images are read from the
		// map view after it takes the new map.
		mapPanel.changeMap(map);
		overviewMapPanel.setMap(map);
		floorPanel.setImages(mapPanel.getFloorCells());
		wallPanel.setImages(mapPanel.getWallCells());
		objectPanel.setImages(mapPanel.getObjectCells());
		// Builds a new door panel instead of updating the old one, and createDoorPanel also
		// reassigns the doorPanel field.
		doorScrollPane.setViewportView(createDoorPanel());
		// Revalidating lets the scroll panes pick up palette sizes that change with the new sets'
		// tile counts.
		floorPanel.revalidate();
		wallPanel.revalidate();
		objectPanel.revalidate();
		setTitle("MapMaker - " + map.getName());
		repaint();
	}
	
	// Shows a change in the map view and the overview
	private void refresh()
	{
		// Revalidating as well as repainting lets a changed preferred size, such as after a zoom
		// or a new map, reach the scroll panes.
		mapPanel.revalidate();
		mapPanel.repaint();
		overviewMapPanel.revalidate();
		overviewMapPanel.repaint();
	}
	
	private CellSelectionPanel createPalette(Vector images, int rows, final int tool)
	{
		final CellSelectionPanel palette = new CellSelectionPanel(images, CELL_SIZE, 4, rows, PADDING);
		palette.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// The pressed tile's index becomes this tool's tile, and its image becomes the
				// preview.
				int type = palette.getCellType(e.getPoint());
				pickTile(tool, type, palette.getCellImage(type));
			}
		});
		return palette;
	}
	
	private DoorSelectionPanel createDoorPanel()
	{
		doorPanel = new DoorSelectionPanel(mapPanel.getDoorCells(), CELL_SIZE, 4, 1, PADDING);
		doorPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Uses the doorPanel field, which always refers to the most recently built door
				// panel.
				int type = doorPanel.getCellType(e.getPoint());
				pickTile(DOORS, type, doorPanel.getCellImage(type));
			}
		});
		return doorPanel;
	}
	
	// A click on a palette chooses its tile and its tool
	private void pickTile(int tool, int type, Image image)
	{
		// Switching the tool means the next press on the map uses the palette that was just
		// clicked.
		tileTypes[tool] = type;
		imagePanel.setImage(image);
		toolBox.setSelectedIndex(tool);
		imagePanel.revalidate();
	}
	
	private static JScrollPane titled(JScrollPane scrollPane, String title)
	{
		scrollPane.setBorder(BorderFactory.createTitledBorder(title));
		return scrollPane;
	}
	
	// One row of the side panel, left aligned
	private static JPanel row(Component[] parts)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for(int i=0;i<parts.length;i++)
			row.add(parts[i]);
		return row;
	}
	
	/**
	 * Each argument is passed to ResourceManager.addBaseURL before the window is built. The window
	 * is then created on the event thread with the default map.
	 */
	public static void main(String[] args)
	{
		for(int i=0;i<args.length;i++)
			ResourceManager.addBaseURL(args[i]);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new MapMaker(createMap(MAP_DEFAULTS)).setVisible(true);
			}
		});
	}
}
