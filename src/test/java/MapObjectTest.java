/*
 * Checks how damage wears down a map object and its cells, and how floor levels are inserted into
 * a map cell, building each object directly in code.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
* The calls the game makes on a loaded map: damage, destroyed cells and floor levels.
*/
public class MapObjectTest
{
	@Test
	public void objectDamageCountsAboveHalfItsStrengthAndDestroysEveryCell()
	{
		MapObject crate = new MapObject();
		MapObjectCell left = new MapObjectCell(0, 0, 0, 10, true, true);
		MapObjectCell right = new MapObjectCell(1, 0, 2, 4, true, true);
		crate.addObjectCell(left);
		crate.addObjectCell(right);

		// Damage of 5 against strength 10 is not above half, so nothing changes; 8 is 3 above half
		// and leaves 7; 10 against 7 is 7 above its half of 3, which brings it to zero and
		// destroys both cells.
		assertFalse(crate.applyDamage(5));
		assertEquals(10, crate.getStrength());
		assertFalse(crate.applyDamage(8));
		assertEquals(7, crate.getStrength());
		assertFalse(left.isDestroyed());
		assertTrue(crate.applyDamage(10));
		assertTrue(left.isDestroyed());
		assertTrue(right.isDestroyed());
		assertFalse(left.isBlockingMovement());
		assertFalse(right.isBlockingSight());
	}

	@Test
	public void cellDamageCountsAboveItsHitPoints()
	{
		MapObjectCell cell = new MapObjectCell(0, 0, 0, 5, true, true);
		assertFalse(cell.applyDamage(5));
		assertEquals(5, cell.getHitPoints());
		// 8 is 3 above the 5 hit points, leaving 2.
		assertFalse(cell.applyDamage(8));
		assertEquals(2, cell.getHitPoints());
		assertTrue(cell.applyDamage(10));
		assertTrue(cell.isDestroyed());
		assertFalse(cell.isBlockingMovement());
	}

	@Test
	public void insertFloorPutsTheLevelBelowBetweenOrAbove()
	{
		MapCell cell = new MapCell();
		cell.setFloor(new int[] {1, 2});
		// A level goes in just after the given index: -1 puts 0 at the bottom, 1 puts 7 after the
		// 1, and 3 puts 9 on top.
		cell.insertFloor(-1, 0);
		cell.insertFloor(1, 7);
		cell.insertFloor(3, 9);
		int[] floors = new int[cell.getFloorSize()];
		for(int i=0;i<floors.length;i++)
			floors[i] = cell.getFloor(i);
		assertArrayEquals(new int[] {0, 1, 7, 2, 9}, floors);
	}
}
