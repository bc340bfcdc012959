/*
 * Builds a folder holding one icon-sized image, saved as a PNG in a sub folder and as a GIF at the
 * root, plus a 30x20 PNG and a text file. It runs JarLoader.main with -m on the folder, then reads
 * the images back to check what was rewritten and what was left alone.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IconMorpherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(BufferedImage im, String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		// The extension picks GIF or PNG.
		ImageIO.write(im, name.endsWith(".gif") ? "gif" : "png", file);
		return file;
	}

	@Test
	public void morphsIconsInFolderAndSubFolders() throws Exception {
		BufferedImage icon = new BufferedImage(107, 115, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < 107; x++)
			for(int y = 0; y < 115; y++)
				icon.setRGB(x, y, (x == 0 || y == 0) ? 0x404040 : 0xc8dcf0);
		// The marked colour is looked for at (102,24) after the run.
		icon.setRGB(1, 1, 0x102030);
		File png = write(icon, "sub/icon.png");
		File gif = write(icon, "icon.gif");
		File small = write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "small.png");
		new File(folder.getRoot(), "notes.txt").createNewFile();

		JarLoader.main(new String[] {"-m", folder.getRoot().getPath()});

		for(File file : new File[] {png, gif}){
			BufferedImage out = ImageIO.read(file);
			// Rewritten files are palette based, with three corners fully transparent.
			assertTrue(out.getColorModel() instanceof IndexColorModel);
			assertEquals(0, out.getRGB(106, 0) >>> 24);
			assertEquals(0, out.getRGB(6, 114) >>> 24);
			assertEquals(0, out.getRGB(101, 114) >>> 24);
			assertEquals(0xff102030, out.getRGB(102, 24));
			assertEquals(0xffc8dcf0, out.getRGB(50, 50));
		}
		// The 30x20 image keeps its size.
		assertEquals(30, ImageIO.read(small).getWidth());
	}
}
