import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/*
* ResourceManager run from the class folder, as on a development machine.
*/
public class ResourceManagerTest
{
	@Test
	public void baseURLIsTheClassFolderWhenNotRunFromAJar()
	{
		assertTrue(ResourceManager.getBaseResourceURL().endsWith("/classes/"));
		Vector floors = new Vector();
		ResourceManager.cropImage("floors.png", floors, 32);
		assertEquals(8, floors.size());
	}
}
