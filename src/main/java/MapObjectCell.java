/*
* MapObjectCell represents a single "cell" in a MapObject occupying a
* single location on the map.
*/
public class MapObjectCell
{

  /**
   * These stay -1 after the first constructor, which builds a template for the (x, y, prototype)
   * constructor.
   */
  private int x = -1;
  private int y = -1;
  private int type;
  /**
   * Type shown once destroyed; -1 unless it is set.
   */
  private int destroyedType = -1;
  private int hitPoints;
  private boolean blocksMovement;
  /**
   * The third constructor leaves this at -1.
   */
  private int costToMove = -1;
  private boolean destroyed = false;
  private boolean blocksSight;
  private String name = "";



  /*
  * Constructor
  */
  public MapObjectCell(int type, String name, int hitPoints, boolean blocksMovement,
                       int costToMove, boolean blocksSight, int destroyedType)
  {
    this.type = type;
    this.name = name;
    this.costToMove = costToMove;
    this.blocksMovement = blocksMovement;
    this.blocksSight = blocksSight;
    this.hitPoints = hitPoints;
    this.destroyedType = destroyedType;
  }

  /*
  * Constructor
  */
  public MapObjectCell(int x, int y, MapObjectCell prototype)
  {
    this.x = x;
    this.y = y;
    // Copies every field except destroyed, so the copy starts undamaged unless its hit points are
    // 0 or less.
    this.type = prototype.type;
    this.name = prototype.name;
    this.costToMove = prototype.costToMove;
    this.blocksMovement = prototype.blocksMovement;
    this.blocksSight = prototype.blocksSight;
    this.hitPoints = prototype.hitPoints;
    this.destroyedType = prototype.destroyedType;
  }
  
  /*
  * Constructor. 
  */
  public MapObjectCell(int x, int y, int type, int hitPoints,
                       boolean blocksMovement, boolean blocksSight)
  {
    this.x = x;
    this.y = y;
    this.type = type;
    this.hitPoints = hitPoints;
    this.blocksMovement = blocksMovement;
    this.blocksSight = blocksSight;
    // Zero or fewer hit points create an already destroyed cell that keeps its own type. Otherwise
    // the destroyed type is the next type number, for example 7 gives 8.
    if(hitPoints <= 0) // destroyed
    {
      destroyed = true;
      destroyedType = type;
    }
    else
    {
      destroyedType = type + 1;
    }
    
  }

  public int getX()
  {
    return x;
  }
  public int getY()
  {
    return y;
  }
  public boolean isLocatedIn(int x, int y)
  {
    if(this.x == x && this.y == y)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  public int getType()
  {
    return type;
  }
  public int getDestroyedType()
  {
    return destroyedType;
  }
  public void setDestroyedType(int destroyedType)
  {
    this.destroyedType = destroyedType;
  }
  public void setDestroyed(boolean destroyed)
  {
    this.destroyed = destroyed;
  }
  public int getHitPoints()
  {
    return hitPoints;
  }
  public int getCostToMove()
  {
    return costToMove;
  }
  /**
   * Destroyed when setDestroyed marked it or its hit points are gone.
   */
  public boolean isDestroyed()
  {
    if(destroyed || hitPoints <= 0)
    {
      return true;
    }
    return false;
  }
  public boolean isBlockingMovement()
  {
    // A destroyed cell never blocks movement or sight, whatever its flags say.
    if(isDestroyed())
    {
      return false;
    }
    return blocksMovement;
  }
  public boolean isBlockingSight()
  {
    if(isDestroyed())
    {
      return false;
    }
    return blocksSight;
  }
  
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  /*
  * Function for applying a given amount of damage to this MapObjectCell.
  */
  public boolean applyDamage(int damage)
  {
    // Only damage above the current hit points counts. For example, 10 points and 15 damage leave
    // 10-5 = 5, and 10 damage or less changes nothing. This never sets destroyed, but isDestroyed
    // also checks hitPoints.
    if(damage > hitPoints)
    {
      hitPoints -= (damage - hitPoints);
    }
    if(hitPoints <= 0)
    {
      return true;
    }
    return false;
  }
  
}   // class MapObjectCell
