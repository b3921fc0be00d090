/*
 * A one-row selector that shows frame 0 of each door in a two-dimensional image array, using the
 * same cell layout, viewport size and cell-aligned scrolling as CellSelectionPanel. validateSize
 * sets the row count to 0 or 1 and pins the panel size. paintComponent draws the first
 * visibleHorizontal doors, and getCellType turns a click into a door index for getCellImage.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class DoorSelectionPanel extends JPanel implements Scrollable
{
  /**
   * Indexed as [door][frame]. Only frame 0 of each door is drawn or returned.
   */
  private Image[][] doorImages;

  private int cellSize;
  private Dimension viewportSize;
  private int padding;
  private int visibleHorizontal;
  private int visibleVertical;

  /**
   * validateSize overwrites this with 0 or 1.
   */
  private int yCells = 1; // nasty hack

  public DoorSelectionPanel(Image[][] doors, int cellSize,
                            int visibleHorizontal, int visibleVertical, 
                            int padding)
  {
    this.doorImages = doors;
    this.cellSize = cellSize;
    this.visibleHorizontal = visibleHorizontal;
    this.visibleVertical = visibleVertical;
    this.padding = padding;
    // Viewport of visibleHorizontal by visibleVertical cells with padding before the first cell
    // and after each cell. For example, 4 columns of 32 pixels with padding 2 give 138 pixels.
    viewportSize = new Dimension(visibleHorizontal * cellSize + 
                                 (visibleHorizontal + 1) * padding, 
                                 visibleVertical * cellSize + 
                                 (visibleVertical + 1) * padding);
    validateSize();
  }

  public void validateSize()
  {
    // Needs at least one door entry. With no frames there is no row to draw, else one row.
    yCells = 0;
    // Only the first door's frame count is checked. An empty outer array makes doorImages[0] throw
    // ArrayIndexOutOfBoundsException.
    if(doorImages[0].length > 0)
    {
      yCells = 1; 
      System.out.println("CellSelectionpanel: vertical cells: " + yCells);
      Dimension mySize = 
        new Dimension(visibleHorizontal * cellSize + 
                             (visibleHorizontal + 1) * padding, 
                             (yCells) * cellSize + (yCells + 1) * padding);
      // All three sizes equal one row of visibleHorizontal cells.
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);
    }
  }

  protected void paintComponent(Graphics g)
  {
    g.setColor(Color.white);
    // Clears the whole panel before drawing the cells.
    g.fillRect(0, 0, getWidth(), getHeight());
    int cellNum = 0;
    for(int i = 0; i < yCells; i++)
    {
      // Exactly visibleHorizontal doors are drawn, so the array needs at least that many entries
      // or drawing throws ArrayIndexOutOfBoundsException.
      for(int j = 0; j < visibleHorizontal; j++)
      {
        g.drawImage(doorImages[j][0],                   
                    j * (cellSize + padding), i * (cellSize + padding),
                    cellSize, cellSize, this);
      }
    }
  }

  //returns the cell type number for a cell at given coordinates.
  public int getCellType(Point point)
  {
    int x = 0;
    int y = 0;
    // Integer division by cellSize+padding maps a pixel to a column. For example, x = 70 with a
    // step of 34 gives column 2.
    x = (int)point.getX() / (cellSize + padding);
    y = (int)point.getY() / (cellSize + padding);
    if(x < 0)
    {
      x = 0;
    }
    if(x >= visibleHorizontal)
    {
      x = visibleHorizontal - 1;
    }
    if(y < 0)
    {
      y = 0;
    }
    if(y >= yCells)
    {
      y = yCells - 1;
    }
    System.out.println("Door selector: Selected cell type: " + 
                       (x + y * visibleHorizontal));
    // With a single row, y is 0 and the result is just the column.
    return (x + y * visibleHorizontal);
  }

  public Image getCellImage(int cell)
  {
    // Returns frame 0 of the given door.
    return doorImages[cell][0];  
  }

  public Point getCell(Point point)
  {
    int x = 0;
    int y = 0;
    x = (int)point.getX() / (cellSize + padding);
    y = (int)point.getY() / (cellSize + padding);
    if(x < 0)
    {
      x = 0;
    }
    if(x > visibleHorizontal + visibleHorizontal * 2 * padding)
    {
      x = visibleHorizontal - 2 * padding;
    }
    if(y < 0)
    {
      y = 0;
    }
    if(y > visibleVertical + visibleVertical * 2 * padding)
    {
      y = visibleVertical - 2*padding;
    }
    return new Point(x, y);
  }

  public Dimension getPreferredScrollableViewportSize()
  {
    return viewportSize;
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, 
                                        int orientation, int direction)
  {
    int currentPosition = 0;
    if(orientation == SwingConstants.HORIZONTAL)
    {
      currentPosition = visibleRect.x;
    }
    else
    {
      currentPosition = visibleRect.y;
    }
    // Scrolling back moves to the current cell's start, or a full cell when already aligned. With
    // a step of 34, position 80 gives 12.
    if(direction < 0)
    {
      int newPosition = 
      currentPosition - 
        (currentPosition / (cellSize + padding)) * (cellSize + padding);
      return (newPosition == 0) ? (cellSize + padding) : newPosition;
    }
    else
    {
      // Scrolling forward moves to the next cell's start. With a step of 34, position 80 gives 22.
      return ((currentPosition / (cellSize + padding) + 1) * (cellSize + padding)) - 
             currentPosition;
    } 
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation, int direction)
  {
    int amount = 0;
    if(orientation == SwingConstants.HORIZONTAL)
    {
      // The unit step is extended by one cell when it is shorter than one, then taken off the
      // visible extent.
      amount = getScrollableUnitIncrement(visibleRect, orientation, direction);
      if(amount < (cellSize + padding))
      {
        amount += (cellSize + padding);
      }
      return visibleRect.width - amount;
    }
    else
    {
      amount = getScrollableUnitIncrement(visibleRect, orientation, direction);
      if(amount < (cellSize + padding))
      {
        amount += (cellSize + padding);
      }
      return visibleRect.height - amount; 
    }
  }

  public boolean getScrollableTracksViewportWidth()
  {
    // false keeps the panel's fixed size instead of stretching it to the viewport.
    return false;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

}   // class DoorSelectionPanel
