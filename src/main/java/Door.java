/*
* A door on a single map cell, facing one of the directions of Map.
* A new door is closed and unlocked.
*/
public class Door
{
	private int x;
	private int y;
	private int direction;
	private boolean locked = false;
	private boolean open = false;

	public Door(int x, int y, int direction)
	{
		this.x = x;
		this.y = y;
		this.direction = direction;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getDirection()
	{
		return direction;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	public boolean isLocatedIn(int x, int y)
	{
		return this.x == x && this.y == y;
	}
}
