import java.awt.Point;
import java.util.Vector;

/**
 * Class to represent a room in a map.
 */
public class Room 
{
   /** 
    * ID number status. 
    */
   private static int lastId = -1;

   /**
    * The name of the room.
    */
   private String name = "Empty room";
   /**
    * The room identifier. 
    */
   private String id = "";

   /**
    * The top left corner bounds of the room.
    */
   private Point topLeft = new Point(-1,-1);
   /**
    * The bottom right corner bounds of the room.
    */
   private Point bottomRight = new Point(-1,-1);
   /**
    * The "hot spot" used to compute distance between rooms.
    */
   private Point hotSpot = new Point(-1,-1);

   /**
    * A list of rooms which can be accessed from this room.
    */
   private Vector linkedRoomIds = null;

   /**
    * An empty room constructor to initialize defaults for all members. 
    * It does not nesesserly add the room to the 
    * map, the map editor has to add it to the map manually.
    */
   public Room() 
   {
      // Default ids count up from Room0, shared by all rooms in the program.
      id = "Room" + (++lastId);
      linkedRoomIds = new Vector();
   }

   /**
    * Constructs a room with a specific ID.
    * 
    * @param id The room identifier.
    * @param name The room name.
    * @param minX The X coordinate for the top left corner of the room.
    * @param minY The Y coordinate for the top left corner of the room.
    * @param maxX The X coordinate for the bottom right corner of the room.
    * @param maxY The Y coordinate for the bottom right corner of the room.
    */
   public Room(String id,String name,int minX,int minY,int maxX,int maxY)
   {
      this.id = id;
      this.name = name;
      topLeft = new Point(minX,minY);
      bottomRight = new Point(maxX,maxY);
      linkedRoomIds = new Vector();
      // The id must be "Room" followed by a number; other forms throw.
      int idNumber = Integer.parseInt(id.substring(4));
      // Raising lastId keeps later default ids unique: after loading Room7 the next new Room gets
      // Room8.
      if ( lastId <= idNumber )
         lastId = idNumber;
   }

   /**
    * Gets the "hot spot" of the room. The hot spot is used
    * to determine a route between the objects being located in the room.
    * 
    * @return A Java AWT point representing the hot spot of the room.
    */
   public Point getHotSpot() 
   { return hotSpot; }

   /**
    * Sets the "hot spot" of this room.
    * 
    * @param hotSpot A Java AWT point representing the hot spot of the room.
    */
   public void setHotSpot(Point hotSpot) 
   { this.hotSpot = new Point(hotSpot);}

   /**
    * Returns the cell location of top left corner of the room.
    * 
    * @return A Java AWT point representing the top left corner of the room as in the current map.
    */
   public Point getTopLeft() 
   { return topLeft; }

   /**
    * Sets the top left corner for this room.
    * 
    * @param topLeft A Java AWT point representing the top left corner of the room.
    */
   public void setTopLeft(Point topLeft) 
   { this.topLeft = new Point(topLeft); }

   /**
    * Returns the cell location of bottom right corner of the room.
    * 
    * @return A Java AWT point representing the bottom right corner of the room as in the current map.
    */
   public Point getBottomRight() 
   { return bottomRight; }

   /**
    * Sets the bottom right corner for this room.
    * 
    * @param bottomRight A Java AWT point representing the bottom right corner of the room as in the current map.
    */
   public void setBottomRight(Point bottomRight) 
   { this.bottomRight = new Point(bottomRight); }

   /**
    * Gets the name of the room.
    * 
    * @return The name of the room.
    */
   public String getName()
   { return name ; }

   /**
    * Sets the name of the room.
    * 
    * @param name The string with the room name to set.
    */
   public void setName(String name) 
   { this.name = name; }

   /**
    * Gets the identifier of the room.
    * 
    * @return The room identifier.
    */
   public String getId() 
   { return id; }

   /**
    * Determines if the room is linked with another room.
    *    
    * @param otherRoom The room to check the link to.
    * 
    * @return True, if the two rooms are alredy linked, false, if they are not.
    */
   public boolean hasLinked(Room otherRoom)
   {
      // Ids are compared with equals.
      return linkedRoomIds.contains(otherRoom.getId());
   }

   /**
    * Adds a room identifier to reference into connected rooms.
    * 
    * @param id the identifier of the room to connect to.
    */
   public void addLink(String id)
   {
      // Only this room records the link; the other room is not touched.
      if ( !linkedRoomIds.contains(id) )
         linkedRoomIds.add(id);
   }

   /**
    * Adds a room to the list of connected rooms and performs the
    * same action on the other room if the other room is not yet linked to this one.
    * 
    * @param otherRoom the room reference which this room is connected to.
    */
   public void addLinkedRoom(Room otherRoom)
   {
      if ( !linkedRoomIds.contains(otherRoom.getId()) )
      {
         // The id is added before the call on the other room, so that room sees the link and stops
         // the recursion; calling first would recurse without end.
         linkedRoomIds.add(otherRoom.getId()); 
         System.out.println("Linked " + name + " (" + id + ") to " + otherRoom.getName() + " (" + otherRoom.getId() + ")");
         if ( !otherRoom.hasLinked(this) )
            otherRoom.addLinkedRoom(this);
      }
   }

   /**
    * Removes an inter-room connection to its referenced room and also performs
    * the same action by referring from the other rooms.
    * 
    * @param otherRoom the room to remove connection from.
    */
   public void removeLinkedRoom(Room otherRoom)
   {
      if ( linkedRoomIds.contains(otherRoom.getId()) )
      {
         // Removed before the call on the other room for the same reason as when linking.
         linkedRoomIds.remove(otherRoom.getId());
         if ( otherRoom.hasLinked(this) )
            otherRoom.removeLinkedRoom(this);
      }
   }

   /**
    * Returns a list of all the concating room identifier string references.
    * which are linked to this room.
    * 
    * @return An array of all the concating room identifier string references.
    */
   public String[] getLinkedRoomIds()
   {
      // A new array in link order, so callers can change it without affecting the room.
      String[] theRoomIds = new String[linkedRoomIds.size()];
      for(int i=0;i<linkedRoomIds.size();i++)
         theRoomIds[i] = (String)linkedRoomIds.elementAt(i);
      return theRoomIds;
   }
}
