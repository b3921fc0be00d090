/*
 * A scrollable grid of images, filled row by row with visibleHorizontal cells per row, each cell
 * cellSize pixels square with padding between cells. The constructor fixes the viewport to
 * visibleHorizontal by visibleVertical cells. validateSize turns the image count into a row count
 * and pins the panel to the size of the full grid, so it must run after every change to the image
 * list; appendImages and setImages call it. paintComponent draws the images in list order, and
 * getCellType and getCell map a pixel back to an image index or a column and row. The scroll
 * increments stop on cell boundaries.
 */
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

public class CellSelectionPanel extends JPanel implements Scrollable
{
  /**
   * Images in display order, so an image's index is its cell number. The Vector is stored as
   * passed, not copied, so appendImages also adds to the caller's Vector.
   */
  private Vector images;

  private int cellSize;
  private Dimension viewportSize;
  private int padding;
  private int visibleHorizontal;
  private int visibleVertical;

  /**
   * Row count. It starts at 1 and is recomputed by validateSize.
   */
  private int yCells = 1;

  public CellSelectionPanel(Vector imageVector, int cellSize,
                            int visibleHorizontal, int visibleVertical, 
                            int padding)
  {
    this.images = imageVector;
    this.cellSize = cellSize;
    this.visibleHorizontal = visibleHorizontal;
    this.visibleVertical = visibleVertical;
    this.padding = padding;
    // Padding goes before the first cell and after each cell. For example, 4 columns of 32 pixels
    // with padding 2 give 4*32 + 5*2 = 138 pixels.
    viewportSize = new Dimension(visibleHorizontal * cellSize + 
                                 (visibleHorizontal + 1) * padding, 
                                 visibleVertical * cellSize + 
                                 (visibleVertical + 1) * padding);
    // images must not be null here, since validateSize calls images.size().
    validateSize();
  }

  public void appendImages(Vector newImages)
  {
    images.addAll(newImages);
    validateSize();
  }

  public void setImages(Vector newImages)
  {
    images = newImages;
    validateSize();
  }

  public void validateSize()
  {
    // A part filled last row counts too. For example 10 images at 4 per row give 3 rows.
    yCells = (images.size() + visibleHorizontal - 1) / visibleHorizontal;
    // With no images there are no rows, and the sizes keep their earlier values.
    if(images.size() > 0)
    {
      System.out.println("CellSelectionpanel: vertical cells: " + yCells);
      Dimension mySize = 
        new Dimension(visibleHorizontal * cellSize + 
                             (visibleHorizontal + 1) * padding, 
                             (yCells) * cellSize + (yCells + 1) * padding);
      // Minimum, preferred and maximum are all set to the full grid size, so the panel keeps that
      // size even when the viewport shows fewer rows.
      setMinimumSize(mySize);
      setPreferredSize(mySize);
      setMaximumSize(mySize);
    }
  }

  protected void paintComponent(Graphics g)
  {
    g.setColor(Color.white);
    // The whole area is cleared first, so cells left over from a longer list disappear.
    g.fillRect(0, 0, getWidth(), getHeight());
    int cellNum = 0;
    for(int i = 0; i < yCells; i++)
    {
      // The bound on cellNum stops drawing at the last image, which leaves the rest of a
      // part-filled last row blank.
      for(int j = 0; j < visibleHorizontal && cellNum < images.size(); j++)
      {
        // Cell j of row i is drawn at j*(cellSize+padding), i*(cellSize+padding). For example,
        // column 2 with cellSize 32 and padding 2 starts at x = 68.
        g.drawImage((Image)images.elementAt(cellNum++),                   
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
    // Integer division maps a pixel to a column, and the padding after a cell counts as part of
    // that cell. For example, x = 70 with a step of 34 gives column 2.
    x = (int)point.getX() / (cellSize + padding);
    y = (int)point.getY() / (cellSize + padding);
    // Points outside the grid are clamped to the nearest edge cell, and a point past the last
    // image to the last image, so the result is always a valid image index.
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
    // Cells are numbered row-major. For example, column 2 of row 1 with 4 columns gives 2 + 1*4 =
    // 6.
    return Math.min(x + y * visibleHorizontal, images.size() - 1);
  }

  public Image getCellImage(int cell)
  {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
    return (Image)images.elementAt(cell);  
  }

  /**
   * Returns the column and row under the point. A negative column or row is raised to 0, a row
   * past the last is lowered to the last.
   */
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
    if(y >= yCells)
    {
      y = yCells - 1;
    }
    return new Point(x, y);
  }

  public Vector getCellImages()
  {
    // Returns the live Vector. Changes made through it do not alter the row count or panel size
    // until validateSize runs.
    return images;
  }

  public Dimension getPreferredScrollableViewportSize()
  {
    // Fixed at construction and does not change with the image count.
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
    // Scrolling back moves to the start of the current cell, or a whole cell when already aligned.
    // With a step of 34, position 80 gives 80-68 = 12, and position 68 gives 34.
    if(direction < 0)
    {
      int newPosition = 
      currentPosition - 
        (currentPosition / (cellSize + padding)) * (cellSize + padding);
      return (newPosition == 0) ? (cellSize + padding) : newPosition;
    }
    else
    {
      // Scrolling forward moves to the start of the next cell. With a step of 34, position 80
      // gives 102-80 = 22.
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
      amount = getScrollableUnitIncrement(visibleRect, orientation, direction);
      // A partial step is extended by one cell before it is subtracted from the visible extent.
      // For example, width 138 and unit 12 give 138-46 = 92.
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
    // false keeps the panel at its own fixed size inside the viewport instead of stretching it.
    return false;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

}   // class CellSelectionPanel
