/*
* A storage class for info on a single map cell.
*/
public class MapCell
{

  private int floors[] = new int[1];
           // multi-level cells. Levels from 0 onwards
           // top level is the last index.
  private int wall;
           // -1 = no wall
           // >= 0 = wall type
           // -2 = door type 0
           // -3 = door type 1 etc
  private byte weight;
           // cost for pathfinding
  private byte light;
           // brightness of light falling on this cell
  private boolean hasObjects;
           // true if this cell has MapObjects
  
  public MapCell()
  {
    // -1 marks the bottom level as still unset.
    floors[0] = -1;
    wall = -1;
    weight = 0;
    light = 0;
  }

  public void setFloor(int floor)
  {
    // Replaces the top level only.
    floors[floors.length - 1] = floor;
  }
  public void setFloor(int index, int floor)
  {
    floors[index] = floor;
  }
  public void setFloor(int[] floors)
  {
    // Stores the given array itself, not a copy.
    this.floors = floors;
  }
  public void addFloor(int floor)
  {
    // An unset first level is filled in place instead of adding a level.
    if(floors[0] < 0)
    {
      floors[0] = floor;
    }
    else
    {
      int[] newFloors = new int[floors.length + 1];
      for(int i = 0; i < floors.length; i++)
      {
        newFloors[i] = floors[i];
      }
      newFloors[floors.length] = floor;
      floors = newFloors;
    }
  }

  /**
   * Puts the new floor directly above index after. For example [a, b, c] with after 0 gives [a, x,
   * b, c], and after -1 puts it at the bottom.
   */
  public void insertFloor(int after, int floor)
  {
    int[] newFloors = new int[floors.length + 1];
    for(int i = after + 1; i < floors.length; i++)
    {
      newFloors[i + 1] = floors[i];
    }
    newFloors[after + 1] = floor;
    for(int i = 0; i <= after; i++)
    {
      newFloors[i] = floors[i];
    }
    floors = newFloors;
  }

  public void setDoor(boolean door)
  {
    if(door)
    {
      wall = -2;  
    }
    else
    {
      // Leaves wall type 0, not the -1 that means no wall.
      wall = 0;
    }
  }

  public boolean hasDoor()
  {
    // Every value below -1 is a door type.
    if(wall < -1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void setObjects(boolean hasObjects)
  {
    this.hasObjects = hasObjects;
  }

  public boolean hasObjects()
  {
    return hasObjects;
  }

  public int getFloorSize()
  {
    return floors.length;
  }

  public int getFloor(int index)
  {
    return floors[index];
  }

  public int getFloor()
  {
    return floors[floors.length - 1];
  }
  public void setWall(int wall)
  {
    this.wall = wall;
  }
  public int getWall()
  {
    return wall;
  }
  public void setLight(byte light)
  {
    this.light = light;
  }
  public byte getLight()
  {
    return light;
  }

}   // class MapCell
