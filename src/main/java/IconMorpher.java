/*
 * Rewrites icon images in place. main walks the given files and folders, and morphFolder recurses
 * into sub-folders. morph(File) reads each image, and morph(BufferedImage) copies it to ARGB,
 * clears the corner pixels and recolours two title pixels. toPaletteBased then converts the result
 * to an indexed image when at most 256 colours occur. A failure on one file is printed and
 * processing goes on with the next.
 */
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;

import javax.imageio.ImageIO;

public class IconMorpher {

	public static void main(String[] args) {
		for(String path : args) {
			File file = new File(path);
			// Missing paths are reported and skipped; the usage text is printed only when no
			// arguments were given at all.
			if(!file.exists()) {
				System.out.println("Could not find file '" + path + "'");
				continue;
			}
			if(file.isFile()) {
				try {
					morph(file);
				} catch(IOException e) {
					System.out.println("Could not adjust icon in " + path 
							+ "; " + e.getMessage());
					e.printStackTrace();
				}
			} else if(file.isDirectory()) {
				morphFolder(file);
			}
		}

		if(args.length == 0)
			printUsage();
	}

	private static void printUsage() {
		System.out.println("IconMorpher; converts icons for the VG-Resource sister sites. - By Pixelwright");
		System.out.println("Usage:\n\tjava IconMorpher FILE1 FILE2 ...");
		System.out.println();
		System.out.println("FILE* can be both a file and a folder. If it is a folder, all sub-folders will be searched as well.");
		System.out.println();
		System.out.println("Note that only images of size 107x115 will be affected; others (and non-images) are ignored.");
		System.out.println("The following operations are perfoms on all icons found:");
		System.out.println("  - The corner pixels not visually part of the icon are made transparent.");
		System.out.println("  - Two pixels near the bottom-right of the icon title get the border colour (instead of the background colour).");
		System.out.println("  - If the image has not more than 256 different colours, the image is converted to a palette-based format.");
	}

	public static void morphFolder(File folder) {
		// listFiles returns null on an I/O error; that folder is reported and skipped.
		File[] files = folder.listFiles();
		if(files == null) {
			System.out.println("Could not list folder '" + folder.getPath() + "'");
			return;
		}
		for(File file : files) {
			if(file.isFile()) {
				try {
					morph(file);
				} catch(IOException e) {
					System.out.println("Could not adjust icon in " + file.getPath() 
							+ "; " + e.getMessage());
					e.printStackTrace();
				}
			} else if(file.isDirectory()) {
				morphFolder(file);
			}
		}
	}

	public static void morph(File file) throws IOException {
		BufferedImage inImg = ImageIO.read(file);
		if(inImg == null) {
			System.out.println(file.getPath() + " is not an image.");
			return;
		}

		// The result overwrites the source file: names ending in .gif, in any case, stay GIF, and
		// every other image is written as PNG.
		boolean isGIF = file.getName().toLowerCase().endsWith(".gif");
		BufferedImage outImg = morph(inImg);
		if(isGIF)
			ImageIO.write(outImg, "GIF", file);
		else
			ImageIO.write(outImg, "PNG", file);
		System.out.println("Successfully adjusted " + file.getPath());
	}

	public static BufferedImage morph(BufferedImage image) throws IOException {
		final int iconWidth = 107, iconHeight = 115;
		final int defaultBGColour = 0xe0e0e0;

		// Any other size throws, so main or morphFolder prints the message and continues with the
		// next file.
		if(image.getWidth() != iconWidth || image.getHeight() != iconHeight)
			throw new IOException("Image is not an icon (does not have size 107x115)");

		// Copying into an ARGB image lets corner pixels get zero alpha whatever the source format.
		BufferedImage newIcon = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
		
		for(int y = 0; y < iconHeight; y++)
			for(int x = 0; x < iconWidth; x++)
				newIcon.setRGB(x, y, image.getRGB(x, y));
		
		// corner pixels get the background colour with zero alpha, i.e. transparent
		newIcon.setRGB(iconWidth - 1, 0, defaultBGColour);
		
		// Bottom-left triangle: row 108 clears x=0 and row 114 clears x=0..6, 28 pixels in all.
		for(int y = 108; y < iconHeight; y++)
			for(int x = 0; x < y-107; x++)
				newIcon.setRGB(x, y, defaultBGColour);
		
		// Also clears (7, 114), just past the last row of that triangle.
		newIcon.setRGB(iconWidth - 100, iconHeight - 1, defaultBGColour);
		
		// Bottom-right triangle: row 109 clears x=106 and row 114 clears x=101..106, 21 pixels in
		// all.
		for(int y = 109; y < iconHeight; y++)
			for(int x = iconWidth - (y - 108); x < iconWidth; x++)
				newIcon.setRGB(x, y, defaultBGColour);
		
		// The border colour is sampled from (1, 1) and copied to (102, 24) and (102, 25).
		int borderColour = newIcon.getRGB(1, 1);
		newIcon.setRGB(iconWidth - 5, iconHeight - 91, borderColour);
		newIcon.setRGB(iconWidth - 5, iconHeight - 90, borderColour);
		
		return toPaletteBased(newIcon);
	}
	
	private static BufferedImage toPaletteBased(BufferedImage img) {
		// Insertion order is kept, so a colour's palette index is the order it was first met, and
		// bgIndex is the position of the shared transparent entry.
		LinkedHashSet<Integer> colors = new LinkedHashSet<Integer>();
		int bgIndex = -1;
		for(int y = 0; y < img.getHeight(); y++)
			for(int x = 0; x < img.getWidth(); x++) {
				int argb = img.getRGB(x, y);
				
				// all fully transparent pixels share one palette entry
				if((argb & 0x00ffffff) == argb) {
					colors.add(0xe0e0e0);
					if(bgIndex < 0)
						bgIndex = colors.size() - 1;
				} else {
					colors.add(argb);
				}
			}
			
		// With more than 256 distinct colours the ARGB image is returned unchanged.
		if(colors.size() > 256)
			return img;

		int[] colorMap = new int[colors.size()];
		{
			Integer[] objIntColorMap = new Integer[colors.size()];
			colors.toArray(objIntColorMap);
			for(int i = 0; i < colorMap.length; i++)
				colorMap[i] = objIntColorMap[i];
		}

		int bpi = 0;
		// Smallest bit count whose range holds every colour: 5 colours give 3 bits, 256 give 8.
		while((1 << bpi) < colors.size())
			bpi++;
		// bgIndex marks the transparent entry; it stays -1 when no pixel had zero alpha.
		IndexColorModel colorModel = new IndexColorModel(
			bpi, colorMap.length, colorMap, 0, false, bgIndex, 0);

		BufferedImage palImage = new BufferedImage(img.getWidth(), img.getHeight(),
				BufferedImage.TYPE_BYTE_INDEXED, colorModel);
		for(int y = 0; y < img.getHeight(); y++)
			for(int x = 0; x < img.getWidth(); x++) {
				palImage.setRGB(x, y, img.getRGB(x, y));
			}
		
		return palImage;
	}
}
