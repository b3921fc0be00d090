/*
 * Runs ResourceManager against the packaged jar. Bundled images are cut into 32-pixel tiles. A
 * temporary folder holding a PNG and a WAV is then added as a further base URL. Its files are then
 * found and loaded by name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
* ResourceManager as a library: its class comes from the packaged jar.
*/
public class ResourceManagerIT
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsBundledSetsAndResourcesOfAddedBaseURLs() throws Exception
	{
		// A base URL ending in .jar!/ shows the class was loaded from inside the jar.
		assertTrue(ResourceManager.getBaseResourceURL().endsWith(".jar!/"));
		Vector floors = new Vector();
		ResourceManager.cropImage("floors.png", floors, 32);
		assertEquals(8, floors.size());
		Image[][] doors = ResourceManager.cropImage("doors.png", 4, 32);
		assertEquals(2, doors.length);
		// Tile 5 is expected to match the source image offset by (32, 32), so tiles are cut in
		// 32-pixel steps across and down.
		assertEquals(((BufferedImage)floors.elementAt(5)).getRGB(3, 3), ImageIO.read(getClass().getResource("/floors.png")).getRGB(32 + 3, 32 + 3));

		File sets = folder.newFolder("sets");
		BufferedImage custom = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(custom, "png", new File(sets, "custom.png"));
		// 8000 zero bytes at 8000 Hz, 8-bit mono, make a one-second silent WAV.
		byte[] silence = new byte[8000];
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length), 
			AudioFileFormat.Type.WAVE, new File(sets, "beep.wav"));
		assertNull(ResourceManager.findResource("custom.png"));

		assertTrue(ResourceManager.addBaseURL(sets.toURI().toURL().toString()));
		// A string with no URL scheme is refused rather than added.
		assertFalse(ResourceManager.addBaseURL("no scheme here"));

		assertNotNull(ResourceManager.findResource("custom.png"));
		assertEquals(64, ResourceManager.loadImage("custom.png").getWidth(null));
		assertNull(ResourceManager.loadImage("missing.png"));
		Vector slices = new Vector();
		ResourceManager.cropImage("custom.png", slices, 32);
		// The 64 by 32 image cuts into two 32-pixel tiles.
		assertEquals(2, slices.size());
		assertNotNull(ResourceManager.loadAudioClip("beep.wav"));
	}
}
