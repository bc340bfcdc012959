/*
 * Wraps one BufferedImage as a Transferable for clipboard use. The flavor list, the flavor check
 * and the data call all rest on imageFlavor, so a request for any other flavor, null included,
 * throws instead of returning the image.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Puts an image on the clipboard; it is offered as DataFlavor.imageFlavor only.
 */
public class ImageData implements Transferable {

	private BufferedImage image;

	public ImageData(BufferedImage image){
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {DataFlavor.imageFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return image;
	}
}
