import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Swing lightweight component to render an overview of the map.
 */
public class OverviewMapPanel extends JPanel 
{
   private Color backgroundColor = Color.black;
   private Color floorColor = Color.darkGray;
   private Color wallColor = Color.lightGray;
   private Color doorColor = Color.yellow;
   private Color friendlyColor = Color.green;
   private Color hostileColor = Color.red;

   /**
    * Each map cell is a 2 by 2 pixel square.
    */
   private int cellSize = 2;

   private Map map;

   /**
    * Constructs an OverviewMapPanel instance.
    *
    * @param map The map to render.
    */
   public OverviewMapPanel(Map map)
   {
      this.map = map;
      Dimension mySize = new Dimension(map.getHorizontalSize() * cellSize, map.getVerticalSize() * cellSize);
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);
   }

   /**
    * Paints this Java lightweight component.
    * 
    * @param g The graphics context to use for painting.
    */
   protected void paintComponent(Graphics g) 
   {
      super.paintComponent(g);  
      // Draws every cell of the map
      for ( int i=0;i<map.getHorizontalSize();i++)
         for ( int j=0;j<map.getVerticalSize();j++) 
            drawCell(g,i,j);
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
      MapCell cell = map.getCell(x, y);

      g.setColor(backgroundColor);

      if ( cell != null )
      {

         // Later checks overwrite the colour, so a closed door wins over a wall and a wall over a
         // floor.
         if ( cell.getFloor() > -1 )
            g.setColor(floorColor);

         if ( cell.getWall() > -1 )
            g.setColor(wallColor);

         if ( cell.hasDoor() )
         {
            Door door = map.getDoor(x, y);
            if ( !door.isOpen() )
               g.setColor(doorColor);
         }
      }

      g.fillRect(x*cellSize, y*cellSize, cellSize, cellSize);
   }

   /**
    * Sets a new map to render.
    * 
    * @param map The map to render.
    */
   public void setMap(Map map) 
   {
      this.map = map;
      Dimension mySize = new Dimension(map.getHorizontalSize() * cellSize, map.getVerticalSize() * cellSize);
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);
      // Update scrollbars
      invalidate();
      repaint();
   }

   /**
    * Reads a point with graphical coordinates and return a point with map coordinates.
    * 
    * @param point A AWT point based on graphical coordinates.
    * 
    * @return A Java AWT point based on map coordinates.
    */
   public Point getCell(Point point)
   {
      // Not clamped, so points outside the panel give cells outside the map.
      return new Point(point.x/cellSize, point.y/cellSize);
   }
}
