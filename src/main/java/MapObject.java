import java.awt.Point;
import java.util.Vector;

/*
* Represents an interactive object on the game map (like a chest, furniture,
* boulder etc, things that can be picked up / broken an items). 
* MapObject is represented as a collection of MapObjectCells which will
* determine the appearance of the object on the map
*/
public class MapObject
{
  /**
   * Shared by all objects, so generated ids never repeat while the class is loaded.
   */
  private static int lastId = -1;

  private String name = "";
  private String id;
  private Vector cells;
  private int minX = -1;
  private int minY = -1;
  private int maxX = -1;
  private int maxY = -1;
  private int strength = -1;
  private int costToMove = -1;

  /*
  * Constructor.
  */
  public MapObject()
  {
    id = "Object" + (++lastId);
    cells = new Vector();
  }

  /*
  * Construct with given values.
  */
  public MapObject(String id, String name, int strength, int costToMove)
  {
    this.id = id;
    this.name = name;
    this.strength = strength;
    this.costToMove = costToMove;
    cells = new Vector();
    // The id must be the six characters "Object" followed by digits, or parseInt throws
    // NumberFormatException. Loading "Object12" makes the next generated id at least "Object13".
    int idNumber = Integer.parseInt(id.substring(6));
    if(lastId <= idNumber)
    {
      lastId = idNumber;
    }
  }

  /*
  * Adds a new MapObjectCell to object. Also calculates sizes for this object.
  */
  public void addObjectCell(MapObjectCell cell)
  {
    // Vector.contains uses equals. MapObjectCell does not override it, so only the same instance
    // counts as a duplicate.
    if(!cells.contains(cell))
    {
      cells.add(cell);
      // -1 marks the bounds as unset, so the first cell sets each bound directly.
      if(minX < 0)
      {
        minX = cell.getX();
      }
      else
      {
        minX = Math.min(minX, cell.getX());
      }
      
      if(maxX < 0)
      {
        maxX = cell.getX();
      }
      else
      {
        maxX = Math.max(maxX, cell.getX());
      }
      
      if(minY < 0)
      {
        minY = cell.getY();
      }
      else
      {
        minY = Math.min(minY, cell.getY());
      }
      
      if(maxY < 0)
      {
        maxY = cell.getY();
      }
      else
      {
        maxY = Math.max(maxY, cell.getY());
      }
      // Strength only rises, up to the largest hit points of any cell.
      if(strength < cell.getHitPoints())
      {
        strength = cell.getHitPoints();
      }
    }
  }

  /*
  * Moves the cells at x, y to newX, newY. Also calculates sizes for this object again.
  */
  public void moveObjectCells(int x, int y, int newX, int newY)
  {
    Vector oldCells = cells;
    int oldStrength = strength;
    cells = new Vector();
    minX = -1;
    minY = -1;
    maxX = -1;
    maxY = -1;
    MapObjectCell cell;
    for(int i = 0; i < oldCells.size(); i++)
    {
      cell = (MapObjectCell)oldCells.elementAt(i);
      if(cell.isLocatedIn(x, y))
      {
        cell = new MapObjectCell(newX, newY, cell);
      }
      addObjectCell(cell);
    }
    strength = oldStrength;
  }

  public int getCostToMove()
  {
    return costToMove;
  }
  public void setCostToMove(int cost)
  {
    costToMove = cost;
  }

  public String getId()
  {
    return id;
  }
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  public Point getTopLeft()
  {
    return new Point(minX, minY);
  }
  
  public Point getBottomRight()
  {
    return new Point(maxX, maxY);
  }

  public int getStrength()
  {
    return strength;
  }

  public void setStrength(int strength )
  {
    this.strength = strength;
  }

  public boolean isLocatedIn(int x, int y)
  {
    MapObjectCell cell;
    for(int i = 0; i < cells.size(); i++)
    {
      cell = (MapObjectCell)cells.elementAt(i);
      if(cell.isLocatedIn(x, y))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null, not an empty array, when no cell lies at x, y.
   */
  public MapObjectCell[] getCells(int x, int y)
  {
    MapObjectCell theCells[] = null;
    MapObjectCell cell;
    Vector help = new Vector();
    for(int i = 0; i < cells.size(); i++)
    {
      cell = (MapObjectCell)cells.elementAt(i);
      if(cell.isLocatedIn(x, y))
      {
        help.add(cell);
      }
    }
    if(help.size() > 0)
    {
      theCells = new MapObjectCell[help.size()];
      for(int i = 0; i < help.size(); i++)
      {
        theCells[i] = (MapObjectCell)help.elementAt(i); 
      }
    }
    return theCells;
  }

  /*
  * Function for applying a given amount of damage to this MapObject.
  */
  public boolean applyDamage(int damage)
  {
    System.out.println(name + " takes " + damage + " points of damage against " + strength + " hit points");
    // Only damage above half the strength counts. Strength 10 with damage 8 drops to 7, and damage
    // 5 leaves it at 10.
    if(damage > strength/2)
    {
      strength -= (damage - strength/2);
    }
    // Once strength reaches 0 every cell is marked destroyed and true is returned.
    if(strength <= 0)
    {
      for(int i = 0; i < cells.size(); i++)
      {
        ((MapObjectCell)cells.elementAt(i)).setDestroyed(true);
      }
      return true;
    }
    return false;
  }

  public String toString()
  {
    return name + " (" + id + "), " + cells.size() + " components";
  }

}   // class MapObject
