import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Swing lightweight component to render a map. The map panel supports scrolling by its viewport support.
 */
public class MapPanel extends JPanel implements Scrollable
{
   /**
    * Alpha step between levels is 7, so level 0 is fully transparent and level 31 has alpha 217
    * out of 255.
    */
   public static final int LIGHT_LEVELS = 32;
   public static final int SELECTED = 1;

   private Map           map;
   private Dimension     viewportSize;
   private int           cellSize;
   private Vector        floorCells;
   private Vector        wallCells;
   private Image[][]     doorCells;
   private Vector        objectCells;

   private int           openDoorIndex = 0;
   private int           closedDoorIndex = 0;
   private Color[]       lights;
   private Color         highlightColor = Color.yellow;

   private boolean       drawLights = true;
   private boolean       drawRooms = false;
   private boolean       drawObjectBounds = false;

   private Image alertIcon;

   /**
    * Constructs a MapPanel instance.
    * @param map The initial map to render.
    * @param cellSize The number of pixels per cell. Cell are squares so there is just one figure.
    * @param visibleHorizontal The number of cells to display horizontally at any one time.
    * @param visibleVertical The number of cells to display vertically at any one time.
    */
   public MapPanel(Map map, int cellSize, int visibleHorizontal, int visibleVertical)
   {
      this.map = map;
      this.cellSize = cellSize;

      // Only the preferred scroll viewport uses the visible cell counts; the panel itself is
      // always as large as the whole map.
      viewportSize = new Dimension(visibleHorizontal * cellSize, visibleVertical * cellSize);
      // Disregard layout
      Dimension mySize = new Dimension(map.getHorizontalSize() * cellSize, map.getVerticalSize() * cellSize);
      // Minimum, preferred and maximum are set to the same value so any layout keeps one pixel
      // region per map cell.
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);

      floorCells = new Vector();
      wallCells = new Vector();
      objectCells = new Vector();

      // Slicing uses cellSize, so it must be assigned before the sets are loaded.
      loadFloorsFromMap();
      loadWallsFromMap();
      loadDoorsFromMap();
      loadObjectsFromMap();

      // Cell light values index this table directly, so they must stay within 0 to LIGHT_LEVELS-1.
      lights = new Color[LIGHT_LEVELS];
      for(int i=0;i<LIGHT_LEVELS;i++)
         lights[i] = new Color(1, 1, 1, i*7);

      alertIcon = ResourceManager.loadImage("AlertIcon.png");

      setAutoscrolls(true);
   }

   /**
    * Paints this Java lightweight component.
    * 
    * @param g The graphics context to use for painting.
    */
   protected void paintComponent(Graphics g) 
   {
      super.paintComponent(g);   
     
      Rectangle newRect = g.getClipBounds(); 
      
      // Only cells touching the clip are repainted, e.g. clip x=100, width=50, cellSize=32 covers
      // columns 3 to 4.
      Point min = getCell(new Point(newRect.x, newRect.y));
      int minX = min.x;
      int minY = min.y;
      Point max = getCell(new Point(newRect.x + newRect.width, newRect.y + newRect.height));
      int maxX = max.x;
      int maxY = max.y;
      // getCell returns the map size itself when the clip ends exactly on the panel's right or
      // bottom edge, so it is pulled back to the last valid cell.
      if ( maxX == map.getHorizontalSize() ) maxX--;
      if ( maxY == map.getVerticalSize() ) maxY--;

      for ( int i = minX ; i <= maxX ; i++ )
         for ( int j = minY ; j <= maxY ; j++ ) 
         {
            drawCell(g, i, j);
            // Adds two frames inset by 1 and 2 pixels on top of whatever drawCell drew for this
            // cell.
            if (map.getUtility(i, j)==MapMaker.SELECTED)
            {
               g.setColor(highlightColor);
               g.drawRect(i*cellSize+1, j*cellSize+1, cellSize-2, cellSize-2);
               g.drawRect(i*cellSize+2, j*cellSize+2, cellSize-4, cellSize-4);
            }
         }

      if ( drawObjectBounds )
      {
         for(int i=0;i<map.getNumberOfObjects();i++)
         {
            MapObject mapObject = map.getObject(i);
     
            g.setColor(Color.white);
            minX = mapObject.getTopLeft().x * cellSize;
            minY = mapObject.getTopLeft().y * cellSize;
            // Bottom right is inclusive, so one cell is added: topLeft x 2 and bottomRight x 4 at
            // cellSize 32 span pixels 64 to 160, three cells.
            maxX = mapObject.getBottomRight().x * cellSize + cellSize;
            maxY = mapObject.getBottomRight().y * cellSize + cellSize;
            g.drawRect(minX, minY, maxX-minX, maxY-minY);
            g.drawString(mapObject.getName(), minX+3, minY+15);
         }
      }

      if ( drawRooms )
      {
         Room[] rooms = map.getRooms();
         if ( rooms != null && rooms.length > 0 )
         {
            for(int i=0;i<rooms.length;i++)
            {
               g.setColor(Color.white);
               Room room = rooms[i];
               minX = room.getTopLeft().x * cellSize;
               minY = room.getTopLeft().y * cellSize;
               maxX = room.getBottomRight().x * cellSize + cellSize;
               maxY = room.getBottomRight().y * cellSize + cellSize;
               g.drawRect(minX, minY, maxX-minX, maxY-minY);
               g.drawString(room.getName(), minX+15, minY+15);

               // Draw hot spot
               Point hotSpot = room.getHotSpot();
               
               // Draw links
               g.setColor(Color.cyan);
               String[] linkedIds = room.getLinkedRoomIds();
               for(int j=0;j<linkedIds.length;j++)
               {
                  // Ids with no matching room are skipped rather than drawn.
                  Room otherRoom = map.getRoom(linkedIds[j]);
                  if ( otherRoom != null )
                  {
                     Point otherHotSpot = otherRoom.getHotSpot();
                     // Links join hot spot centres and are drawn before the hot spot marker so the
                     // marker stays on top.
                     g.drawLine(hotSpot.x*cellSize+cellSize/2, hotSpot.y*cellSize+cellSize/2, otherHotSpot.x*cellSize+cellSize/2, otherHotSpot.y*cellSize+cellSize/2);
                  }
               }

               g.setColor(Color.white);
               // Inset 10 pixels per side; with cellSize 20 or less the diameter is zero or
               // negative and nothing shows.
               g.fillOval(hotSpot.x*cellSize+10, hotSpot.y*cellSize+10, cellSize-20, cellSize-20);
            }
         }
      }
    }

   /**
    * Draws a cell.
    * 
    * @param g The graphics instance to paint on.
    * @param x The cell column index.
    * @param y The cell row index.
    */
   private void drawCell(Graphics g, int x, int y)
   {
      // Each cell is first blacked out, so layers drawn after it never show through from a
      // previous paint.
      MapCell cell = map.getCell(x, y);

      g.setColor(Color.black);
      g.fillRect(x*cellSize, y*cellSize, cellSize, cellSize);

      if ( cell != null )
      {
         // Draw floors
         for(int i=0;i<cell.getFloorSize();i++)
         {
            int floor = cell.getFloor(i);
            // Floor layers are drawn in index order, later layers over earlier ones; negative
            // entries are empty layers.
            if ( floor >= 0 )
               g.drawImage((Image)floorCells.elementAt(floor), x*cellSize, y*cellSize, cellSize, cellSize, this);
         }


         // Draw objects
         if ( cell.hasObjects() )
         {
            // Check bounded objects
            for(int i=0;i<map.getNumberOfObjects();i++)
            {
               MapObject mapObject = map.getObject(i);

               // Checking information 
               if ( mapObject.isLocatedIn(x, y) )
               {
                  MapObjectCell[] mapObjectCells = mapObject.getCells(x, y);
                  if ( mapObjectCells != null )
                  {
                     for(int j=0;j<mapObjectCells.length;j++)
                     {
                        if ( mapObjectCells[j].isLocatedIn(x, y) )
                        {
                           int objIndex = mapObjectCells[j].getType();

                           // A destroyed cell shows its destroyed image, falling back to the
                           // normal image when no destroyed type is set.
                           if ( mapObjectCells[j].isDestroyed() )
                           {
                              objIndex = mapObjectCells[j].getDestroyedType();
                              if ( objIndex < 0 )
                                 objIndex = mapObjectCells[j].getType();
                           }

                           g.drawImage((Image)objectCells.elementAt(objIndex), x*cellSize, y*cellSize, cellSize, cellSize, this);
                        }
                     }
                  }
               }
            }

            // Check unbounded objects
            for(int i=0;i<map.getNumberOfUnboundObjects();i++)
            {
               MapObjectCell mapObjectCell = map.getObjectCell(i);
               // Checking information 
               if ( mapObjectCell.isLocatedIn(x, y) )
               {
                  int objIndex = mapObjectCell.getType();
                  if ( mapObjectCell.isDestroyed() )
                  {
                     objIndex = mapObjectCell.getDestroyedType();
                     if ( objIndex < 0 )
                        objIndex = mapObjectCell.getType();
                  }

                  g.drawImage((Image)objectCells.elementAt(objIndex), x*cellSize, y*cellSize, cellSize, cellSize, this);
                  // Cells of unbound objects also get the alert icon at its own size in the top
                  // left corner.
                  g.drawImage(alertIcon, x*cellSize, y*cellSize, alertIcon.getWidth(this), alertIcon.getHeight(this), this);
               } 
            }
         }      

         // Draw wall
         int wall = cell.getWall();
         // Wall values of 0 and above index the wall images, -1 means no wall, and values below -1
         // mark a door.
         if ( wall >= 0 )
         {

            g.drawImage((Image)wallCells.elementAt(wall), x*cellSize, y*cellSize, cellSize, cellSize, this);
         }
         // Draw door
         else if ( wall < -1 )
         {
            Door door = map.getDoor(x, y);
            if ( door != null )
            {
               int dir = door.getDirection();

               // Map the door direction to the row of the door image set
               int dIndex = 0;
               // Directions other than NORTH, EAST, SOUTH and WEST keep row 0.
               if ( dir == Map.NORTH )
                  dIndex = 1;
               if ( dir == Map.SOUTH )
                  dIndex = 0;
               if ( dir == Map.EAST )
                  dIndex = 2;
               if ( dir == Map.WEST )
                  dIndex = 3;

               int doorState;
               if ( door.isOpen() )
                  doorState = openDoorIndex;
               else
                  doorState = closedDoorIndex;

               // Rows of doorCells are directions and columns are frames, with the open state
               // using the last frame.
               g.drawImage(doorCells[dIndex][doorState], x*cellSize, y*cellSize, cellSize, cellSize, this);
            }
         }

         // Draw light     
         if ( drawLights )
         {
            g.setColor(lights[cell.getLight()]);
            g.fillRect(x*cellSize, y*cellSize, cellSize, cellSize);
         }
      }
      
      // Two more frames, on the cell edge and 1 pixel in, drawn even when the cell is null.
      if (map.getUtility(x, y)==SELECTED)
      {
         g.setColor(highlightColor);
         g.drawRect(x*cellSize, y*cellSize, cellSize, cellSize);
         g.drawRect(x*cellSize+1, y*cellSize+1, cellSize-2, cellSize-2);
      }
   }

   public int getCellSize() { return cellSize; }
   public void setCellSize(int cellSize) 
   {
      this.cellSize = cellSize;
      // Disregard layout
      Dimension mySize = new Dimension(map.getHorizontalSize() * cellSize, map.getVerticalSize() * cellSize);
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);
      invalidate();
      repaint();
   }

   /**
    * Determines if lights should be displayed.
    * 
    * @param drawLights True, if lights should be displayed, false, if it they should not be displayed.
    */
   public void setDrawLights(boolean drawLights)
   {
      this.drawLights = drawLights;
      repaint();
   }

   /**
    * Determines if room borders should be displayed.
    * 
    * @param drawRooms True, if room borders should be displayed, false, if it they should not be displayed.
    */
   public void setDrawRooms(boolean drawRooms)
   {
      this.drawRooms = drawRooms;
      repaint();
   }

   /**
    * Determines if object borders should be displayed.
    * 
    * @param drawObjectBounds True, if object borders should be displayed, false, if it they should not be displayed.
    */
   public void setDrawObjectBounds(boolean drawObjectBounds)
   {
      this.drawObjectBounds = drawObjectBounds;
      repaint();
   }

   /**
    * Reads a point with graphical coordinates and return a point with map coordinates.
    * 
    * @param point A Java AWT point based on graphical coordinates.
    * 
    * @return A Java AWT point based on map coordinates.
    */
   public Point getCell(Point point)
   {
      int x=0,y=0;
      // Integer division truncates, so every pixel of a cell maps to the same column and row.
      x = point.x/cellSize;
      y = point.y/cellSize;
      // return clipped point
      if ( x < 0 ) x=0;
      if ( x > map.getHorizontalSize() ) x = map.getHorizontalSize()-1;
      if ( y < 0 ) y =0;
      if ( y > map.getVerticalSize() ) y = map.getVerticalSize()-1;
      return new Point(x,y);
   }

   /**
    * Load the floor cells (sliced floors)
    */
   private void loadFloorsFromMap()
   {
      Vector floorVector = map.getFloorSets();
      if ( floorVector.size() > 0 )
      {
         for(int i=0;i<floorVector.size();i++)
         {
            // Slices from all sets are appended to one vector, so a floor index counts the slices
            // of earlier sets first.
            ResourceManager.cropImage((String)floorVector.elementAt(i), floorCells, cellSize);
         }
      }
   }

   /**
    * Load the wall cells (sliced walls)
    */
   private void loadWallsFromMap()
   {
      Vector wallVector = map.getWallSets();
      if ( wallVector.size() > 0 )
      {
         for(int i=0;i<wallVector.size();i++)
            ResourceManager.cropImage((String)wallVector.elementAt(i), wallCells, cellSize);
      }
   }

   /**
    * Load the door cells (sliced doors)
    */
   private void loadDoorsFromMap()
   {
      // 2d array to store doors
      System.out.println("Loading door sets");
      Vector doorVector = map.getDoorSets();
      Vector doorImages = new Vector();
      if ( doorVector.size() > 0 )
      {
         for(int i=0;i<doorVector.size();i++)
            ResourceManager.cropImage((String)doorVector.elementAt(i), doorImages, cellSize);
      }
      // Integer division drops trailing images, e.g. 14 slices give 3 frames and two unused
      // images.
      doorCells = new Image[4][doorImages.size()/4];
      System.out.println((doorImages.size()/4) + " door frame(s) found");
      // There are four door images per frame, one for each direction
      openDoorIndex = doorImages.size()/4 - 1;
      closedDoorIndex = 0;
      for(int i=0;i<4;i++)
         for(int j=0;j<doorImages.size()/4;j++)
         {
            // The door sheet is sliced row by row, so every run of four slices is one frame
            // holding the four directions.
            doorCells[i][j] = (Image) doorImages.elementAt(i + j*4);
            System.out.println("Door image (" + i + "," + j + ") set from " + (i + j*4));
         }
   }

   /**
    * Loads the graphics sets for objects.
    */
   public void loadObjectsFromMap()
   {
      // A fresh vector is used so reloading never appends to slices from an earlier load.
      objectCells = new Vector();
      Vector objectVector = map.getObjectSets();
      if ( objectVector.size() > 0 )
      {
         for(int i=0;i<objectVector.size();i++)
         {
            ResourceManager.cropImage((String)objectVector.elementAt(i), objectCells, cellSize);
         }
      }
   }

   /**
    * Changes the opened map, loads the new sets and repaints the new map.
    * 
    * @param map The map to render.
    */
   public void changeMap(Map map)
   {
      this.map = map;
      // Reset size based on new map size
      Dimension mySize = new Dimension(map.getHorizontalSize() * cellSize, map.getVerticalSize() * cellSize);
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);

      // Clear
      floorCells = new Vector();
      wallCells = new Vector();
      objectCells = new Vector();
      loadFloorsFromMap();
      loadWallsFromMap();
      loadDoorsFromMap();
      loadObjectsFromMap();
      // Refresh the map
      repaint();
   }

   /**
    * Gets the floor images.
    *
    * @return The floor images.
    */
   public Vector getFloorCells() { return floorCells; }

   /**
    * Gets the wall images.
    *
    * @return The wall images.
    */
   public Vector getWallCells() { return wallCells; }

   /**
    * Gets the object images.
    *
    * @return The object images.
    */
   public Vector getObjectCells() { return objectCells; }

   /**
    * Gets the door images.
    *
    * @return The door images.
    */
   public Image[][] getDoorCells() { return doorCells; }

   /**
    * Computes the size of viewport when this panel is embedded 
    * in scroll container.
    * @return The preferred size of the viewport.
    */
   public Dimension getPreferredScrollableViewportSize() 
   {  return viewportSize; }

   /**
    * Returns the scrollable unit increment for the map panel.
    * 
    * @return The scrollable unit increment for the map.
    */
   public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) 
   {
      int currentPosition = 0;
      if (orientation == SwingConstants.HORIZONTAL)
         currentPosition = visibleRect.x;
      else
         currentPosition = visibleRect.y;
      if (direction < 0) 
      {
         // Scrolling back moves to the start of the current cell, or a full cell when already
         // aligned, e.g. position 40 with cellSize 32 gives 8, position 64 gives 32.
         int newPosition = currentPosition 
            - (currentPosition / cellSize) 
            * cellSize;
         return (newPosition == 0) ? cellSize : newPosition ;
      } 
      else 
         return ((currentPosition / cellSize) + 1) * cellSize - currentPosition;
   }

   /**
    * Returns the scrollable block increment for the map panel.
    * 
    * @return The scrollable block increment for the map.
    */
   public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) 
   {
      int amount = 0;
      if (orientation == SwingConstants.HORIZONTAL)
      {
         amount = getScrollableUnitIncrement(visibleRect, orientation, direction);
         // The unit step is raised to more than a cell, so one block scroll keeps that overlap
         // visible, e.g. width 320, step 24 becomes 56 and the block is 264.
         if ( amount < cellSize ) amount += cellSize;
         return visibleRect.width - amount;
      }
      else
      {
         amount = getScrollableUnitIncrement(visibleRect, orientation, direction);
         if ( amount < cellSize ) amount += cellSize;
         return visibleRect.height - amount;
      }
   }

   /**
    * Determines whether this map panel should track the width of the enclosing viewport.
    * 
    * @return False, the map panel does not track the width of the enclosing viewport. 
    */
   public boolean getScrollableTracksViewportWidth()
   { return false; }

   /**
    * Determines whether this map panel should track the height of the enclosing viewport.
    * 
    * @return False, the map panel does not track the height of the enclosing viewport. 
    */
   public boolean getScrollableTracksViewportHeight()
   { return false; }
}
