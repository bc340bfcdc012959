/*
 * Builds a Swing icon editor that composes a base icon with an overlay picture and a title drawn
 * from per-character glyph images. The base is held in image and comes from a template chosen by
 * section and type, or from a loaded file. The overlay can be pasted, loaded or dropped, then
 * moved with the mouse or arrow keys, zoomed 1x or 2x, faded and colour-keyed. The overlay's
 * position, zoom, opacity and key, and the title, stay separate from image; resetLabelIcon
 * rebuilds the preview after each change by passing the base through addMiddleImageTo and then
 * addTextTo, and copy and save use the same chain. Only putImage and clearText draw onto the
 * stored base, while newIcon and load replace it. This one object handles every menu, mouse, key
 * and drop event.
 */
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class IconMaker implements ActionListener, MouseListener,MouseMotionListener,KeyListener, DropTargetListener {

	/**
	 * The stored base icon; stays null until newIcon or load succeeds, and resetLabelIcon refuses
	 * to draw without it.
	 */
	private BufferedImage image = null;
	/**
	 * The overlay picture at its unzoomed size; it is drawn over the base on every redraw and only
	 * becomes part of image through putImage.
	 */
	private BufferedImage middleimage = null;
	/**
	 * Top-left corner of the zoomed overlay in icon pixel coordinates; it may be negative or past
	 * the icon edge, and combine clips whatever falls outside.
	 */
	private Point middleimageLoc = new Point(0,0);
	/**
	 * Overlay zoom factor, kept at 1 or 2 by increaseZoom and decreaseZoom and reset to 1 whenever
	 * a new overlay is loaded or pasted.
	 */
	private int middleimageZoom = 2;
	/**
	 * Title text; it is drawn as an overlay by addTextTo and never stored in image.
	 */
	private String imagestring = "";
	/**
	 * File name of the last loaded icon, offered as the default name in the save dialog.
	 */
	private String imagename = "";
	private final Clipboard sysclip = Toolkit.getDefaultToolkit().getSystemClipboard();
	/**
	 * Overlay opacity from 0 to 1, multiplied with each overlay pixel's own alpha in combine.
	 */
	private float alpha = 1;
	/**
	 * RGB key without an alpha byte; overlay pixels of exactly this colour are left out while
	 * hasTranspBG is true.
	 */
	private int transpCol = 0xff00ff;
	private boolean hasTranspBG = true;

	private JFrame frame = new JFrame("Icon Maker V3b - By Marlowe Tenby");
	private JLabel label = new JLabel();
	private JLabel templabel = new JLabel();
	private JMenuBar menubar = new JMenuBar();
	private JMenu filemenu = new JMenu("File");
	private JMenuItem loaditm = new JMenuItem("Load Icon");
	private JMenuItem saveitm = new JMenuItem("Save Icon");
	private JMenuItem copyitm = new JMenuItem("Copy Icon");
	private JMenuItem exititm = new JMenuItem("Exit");
	private JMenuItem newitm  = new JMenuItem("New Icon");
	private JMenu textmenu = new JMenu("Text");
	private JMenuItem addtextitm = new JMenuItem("Add Text");
	private JMenuItem cleartextitm = new JMenuItem("Clear Text");
	private JMenu imagemenu = new JMenu("Image");
	private JMenuItem centerimitm = new JMenuItem("Center Image");
	private JMenuItem pasteimitm = new JMenuItem("Paste Image");
	private JMenuItem loadimitm = new JMenuItem("Load Image");
	private JMenuItem clearimitm = new JMenuItem("Clear Image");
	private JMenuItem putimitm = new JMenuItem("Place Image");
	private JMenu zoommenu = new JMenu("Zoom");
	private JMenuItem zoom1 = new JMenuItem("100%");
	private JMenuItem zoom2 = new JMenuItem("200%");
	private JMenu transpMenu = new JMenu("Transparency");
	private JMenu bgcolMenu = new JMenu("Background");
	private JMenuItem bgmag = new JMenuItem("Pure Magenta");
	private JMenuItem bgwht = new JMenuItem("Pure White");
	private JMenuItem bgblk = new JMenuItem("Pure Black");
	private JMenuItem bgTL = new JMenuItem("Top-Left pixel");
	private JMenuItem bgnone = new JMenuItem("No Background");
	private JMenuItem bgcus = new JMenuItem("Custom colour");
	private JMenu alphaMenu = new JMenu("Opacity");
	private JMenuItem alpha100 = new JMenuItem("100%");
	private JMenuItem alpha75 = new JMenuItem("75%");
	private JMenuItem alpha50 = new JMenuItem("50%");
	private JMenuItem alpha25 = new JMenuItem("25%");
	private JMenuItem alphacus = new JMenuItem("Custom");
	private JLabel zoomLabel = new JLabel("Zoom: 1x");

	/**
	 * Type and section choose the template files under iconData/bases and the text and bar layout;
	 * load leaves them unchanged, so a loaded icon uses whatever was last chosen.
	 */
	private TYPE icontype = TYPE.SHEET;
	private SECTION iconsection = SECTION.SPRITE;

	public static void main(String[] args){
		new IconMaker();
	}

	public IconMaker(){

		//initialize the GUI
		frame.setSize(550, 550);
		// With a null layout the label is placed by hand, and resetLabelIcon recentres it each
		// time.
		frame.setLayout(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		label.setSize(100, 100);
		label.setLocation(5, 5);
		frame.add(label);
		label.setVisible(true);
		templabel.setLocation(300, 300);
		frame.add(templabel);
		initMenuBar();
		label.addMouseListener(this);
		label.addMouseMotionListener(this);
		frame.addKeyListener(this);
		frame.setVisible(true);

		// Registers this object as the frame's drop listener, so dropped files reach drop below.
		new DropTarget(frame, this);

	}

	/**
	 * Every menu item reports to actionPerformed, which tells them apart by source; the horizontal
	 * glue pushes the zoom label to the right end of the bar.
	 */
	private void initMenuBar(){

		//File menu:
		filemenu.add(newitm);
		filemenu.add(loaditm);
		filemenu.add(saveitm);
		filemenu.addSeparator();
		filemenu.add(copyitm);
		filemenu.addSeparator();
		filemenu.add(exititm);
		newitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,ActionEvent.CTRL_MASK));
		loaditm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));
		saveitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		exititm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.CTRL_MASK));
		copyitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK));
		newitm.addActionListener(this);
		loaditm.addActionListener(this);
		saveitm.addActionListener(this);
		exititm.addActionListener(this);
		copyitm.addActionListener(this);

		//Text menu
		textmenu.add(addtextitm);
		textmenu.add(cleartextitm);
		addtextitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK));
		cleartextitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK));
		addtextitm.addActionListener(this);
		cleartextitm.addActionListener(this);

		//Image menu
		imagemenu.add(pasteimitm);
		imagemenu.add(loadimitm);
		imagemenu.add(clearimitm);
		imagemenu.add(centerimitm);
		imagemenu.add(putimitm);
		zoommenu.add(zoom1);
		zoommenu.add(zoom2);
		imagemenu.add(zoommenu);
		bgcolMenu.add(bgmag);
		bgcolMenu.add(bgwht);
		bgcolMenu.add(bgblk);
		bgcolMenu.add(bgTL);
		bgcolMenu.add(bgnone);
		bgcolMenu.add(bgcus);
		transpMenu.add(bgcolMenu);
		alphaMenu.add(alpha100);
		alphaMenu.add(alpha75);
		alphaMenu.add(alpha50);
		alphaMenu.add(alpha25);
		alphaMenu.add(alphacus);
		transpMenu.add(alphaMenu);
		imagemenu.add(transpMenu);
		pasteimitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,ActionEvent.CTRL_MASK));
		loadimitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK));
		clearimitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,ActionEvent.CTRL_MASK));
		centerimitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,ActionEvent.CTRL_MASK));
		putimitm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,ActionEvent.CTRL_MASK));
		centerimitm.addActionListener(this);
		pasteimitm.addActionListener(this);
		loadimitm.addActionListener(this);
		clearimitm.addActionListener(this);
		putimitm.addActionListener(this);
		zoom1.addActionListener(this);
		zoom2.addActionListener(this);
		bgmag.addActionListener(this);
		bgwht.addActionListener(this);
		bgblk.addActionListener(this);
		bgTL.addActionListener(this);
		bgnone.addActionListener(this);
		bgcus.addActionListener(this);
		alpha100.addActionListener(this);
		alpha75.addActionListener(this);
		alpha50.addActionListener(this);
		alpha25.addActionListener(this);
		alphacus.addActionListener(this);

		menubar.add(filemenu);
		menubar.add(textmenu);
		menubar.add(imagemenu);
		menubar.add(Box.createHorizontalGlue());
		menubar.add(zoomLabel);
		frame.setJMenuBar(menubar);
	}

	/**
	 * Asks for the section first because the types offered depend on it; cancelling either dialog
	 * returns null and leaves the icon as it was.
	 */
	private void newIconDialog(){
		Object[] secPossibl = SECTION.values();
		Object section = JOptionPane.showInputDialog(frame,"Choose to which section the icon belongs.\n "
				,"Determine Section.", JOptionPane.QUESTION_MESSAGE, null, secPossibl, secPossibl[0]);

		if(section == null) return;

		Object[] typePossibl = ((SECTION) section).getTypes();
		Object type = JOptionPane.showInputDialog(frame,"Choose what kind of icon should be made.\n "
				,"Determine Type.", JOptionPane.QUESTION_MESSAGE, null, typePossibl, typePossibl[0]);

		if(type == null) return;

		newIcon((TYPE) type, (SECTION) section);
	}

	/**
	 * The base icon is loaded before type and section are stored. If it can't be loaded, the
	 * previous icon, type and section are kept.
	 */
	private void newIcon(TYPE type, SECTION section){
		try {
			BufferedImage base = getImage(getIconFilePrefix(type, section) + "total.png");
			if(base == null) return;
			image = base;
			icontype = type;
			iconsection = section;
			resetLabelIcon();
		} catch (Exception ex) {
			showError("Couldn't find the default icon.");
			ex.printStackTrace();
			printError(ex.getMessage());
		}
	}

	/**
	 * Builds the shared prefix of a template's file names; for example SHEET with SPRITE gives
	 * iconData/bases/sheet/sprite/sheet_sprite_, to which callers add total.png, textbg.png or
	 * edge.png.
	 */
	private String getIconFilePrefix(TYPE type, SECTION section){
		StringBuffer sbuf = new StringBuffer("iconData/bases/");
		String typestr = type.toString().toLowerCase();
		String secstr = section.toString().toLowerCase();
		sbuf.append(typestr);
		sbuf.append("/");
		sbuf.append(secstr);
		sbuf.append("/");
		sbuf.append(typestr);
		sbuf.append("_");
		sbuf.append(secstr);
		sbuf.append("_");
		return sbuf.toString();
	}

	private void setIconText(){
		if(icontype == TYPE.PREVIEW){
			JOptionPane.showMessageDialog(frame, "Preview icons do not have text.");
			return;
		}
		// Cancelling the dialog returns null, so the title and the icon are left as they were.
		String newstring = JOptionPane.showInputDialog(frame, "Enter the title of the Icon:", imagestring);
		if(newstring == null) return;
		imagestring = newstring;
		resetLabelIcon();
	}

	/**
	 * Wipes text that is part of the base image by painting the template's textbg.png over the
	 * title area; the offset differs by type. Preview icons have no text, so they return before
	 * the title is reset.
	 */
	private void clearText(){
		try{
			BufferedImage bg = null;
			int x = 0, y = 0;
			switch(icontype){
			case SHEET:
				bg = getImage(getIconFilePrefix(icontype, iconsection) + "textbg.png");
				x = 5;
				y = 4;
				break;
			case GAME:
				bg = getImage(getIconFilePrefix(icontype, iconsection) + "textbg.png");
				x = 4;
				y = 4;
				break;
			case PREVIEW: return;
			default: bg = null;
			}
			// Key null makes combine treat every textbg pixel by its own alpha alone.
			image = combine(image, bg, x, y, 1f, null);
			imagestring = "";
			resetLabelIcon();
		} catch(Exception ex){
			showError("Some error occurred. Contact me (Marlowe Tenby) if you think it wasn't your fault.");
			printError(ex.getMessage());
		}
	}

	/**
	 * The first call drops only the overlay; with no overlay it reloads the template base, which
	 * discards any placed overlay, baked text or loaded icon.
	 */
	private void clearImage(){
		if(middleimage != null){
			middleimage = null;
			resetLabelIcon();
		}else newIcon(icontype, iconsection);
	}

	/**
	 * Centres the zoomed overlay horizontally and, vertically, within the space between the top
	 * and bottom bars of the current type. For example, a 100x100 SHEET icon with a 40x30 overlay
	 * gives x = 50 - 20 = 30 and y = (100 - 31 - 5)/2 - 15 + 31 = 48.
	 */
	private void centerImage(){
		if(image == null || middleimage == null) return;

		BufferedImage zoomedMImage = zoomTo(middleimage, middleimageZoom);
		int mimgx = image.getWidth()/2 - zoomedMImage.getWidth()/2;
		int mimgy = 0;
		int bartop = 0, barbot = 0;

		switch(icontype){
		case SHEET:
			bartop = 31;
			barbot = 5;
			break;
		case GAME:
			bartop = 23;
			barbot = 4;
			break;
		case PREVIEW:
			bartop = 6;
			barbot = 6;
			break;
		}

		mimgy = (image.getHeight() - bartop - barbot)/2 - zoomedMImage.getHeight()/2 + bartop;

		middleimageLoc.setLocation(mimgx, mimgy);

		resetLabelIcon();
	}

	/**
	 * Looks on the classpath first and falls back to a path relative to the working directory. A
	 * missing resource URL is null, which ImageIO.read rejects with an exception, so that case
	 * also reaches the fallback. If both fail it shows an error and returns null, so callers must
	 * check for null.
	 */
	private BufferedImage getImage(String filedir){
		try{
			try{
				return ImageIO.read(getClass().getResource("/"+filedir));
			}catch(Exception e){
				return ImageIO.read(new File(filedir));
			}
		}catch(Exception ex){
			showError("Couldn't find one of the required images: '"+filedir+"'. Please re-download, or contact me (Marlowe Tenby).");
			return null;
		}
	}

	/**
	 * Puts the full composite, with overlay, edge and title, on the system clipboard wrapped in
	 * ImageData.
	 */
	private void copy(){
		sysclip.setContents(new ImageData(addTextTo(addMiddleImageTo(image))), null);
	}

	private void pasteImage(){
		BufferedImage tempmiddleimage = null;
		try {
			Transferable clipEntry = sysclip.getContents(null);
			if(clipEntry.isDataFlavorSupported(DataFlavor.imageFlavor)){
				// The cast assumes the clipboard's image flavour gives a BufferedImage; anything
				// without that flavour leaves the overlay null and ends in the error below.
				tempmiddleimage = (BufferedImage) clipEntry.getTransferData(DataFlavor.imageFlavor);
			}
		} catch (IOException ioex) {
			showError("Can't read from Clipboard");
			ioex.printStackTrace();
		} catch (UnsupportedFlavorException ufex) {
			showError("Clipboard data isn't an image.");
			ufex.printStackTrace();
		}
		if(tempmiddleimage == null){
			showError("Clipboard data isn't an image.");
			return;
		}
		// Each new overlay starts at 1x and is centred, so an earlier zoom or position never
		// carries over.
		middleimageZoom = 1;
		zoomLabel.setText("Zoom: 1x");
		middleimage = tempmiddleimage;
		centerImage();
	}

	private void loadImage(){
		FileDialog fdiag = new FileDialog(frame, "Load Icon Image", FileDialog.LOAD);
		fdiag.setVisible(true);
		String fname = fdiag.getFile();
		if(fname == null) return;
		loadImage(fdiag.getDirectory()+fname);
	}

	/**
	 * Loads a file as the overlay, as opposed to load, which replaces the base icon; the file
	 * dialog and drop both route here.
	 */
	private void loadImage(String path){
		BufferedImage tempmiddleimage = null;
		try{
			tempmiddleimage = ImageIO.read(new File(path));
		}catch(FileNotFoundException fnfe){
			showError("Couldn't find the specified file");
			return;
		}catch(IOException ioe){
			showError("The specified file isn't a supported image, or is corrupted");
			return;
		}
		// ImageIO.read returns null when no reader fits the file, which is separate from the IO
		// errors caught above.
		if(tempmiddleimage == null){
			showError("The specified file isn't an image");
			return;
		}
		middleimageZoom = 1;
		zoomLabel.setText("Zoom: 1x");
		middleimage = tempmiddleimage;
		centerImage();
	}

	private void load(){
		FileDialog fdiag = new FileDialog(frame, "Open File", FileDialog.LOAD);
		fdiag.setVisible(true);
		String fname = fdiag.getFile();
		if(fname == null) return;
		load(fdiag.getDirectory()+fname);
	}

	/**
	 * Replaces the base icon and remembers its name for saving; the current overlay and title stay
	 * and are drawn over the new base.
	 */
	private void load(String filepath){
		BufferedImage tempimage = null;
		try{
			tempimage = ImageIO.read(new File(filepath));
		} catch(FileNotFoundException fnfe){
			showError("Couldn't find the specified file");
			return;
		} catch(IOException ioe){
			showError("The specified file isn't a supported image, or is corrupted");
			return;
		}
		if(tempimage == null){
			showError("The specified file isn't an image");
		}else{
			image = tempimage;
			imagename = new File(filepath).getName();
			resetLabelIcon();
		}
	}

	private void save(){
		if(image == null){
			showError("There is no icon to be saved");
			return;
		}

		FileDialog fdiag = new FileDialog(frame, "Save File", FileDialog.SAVE);
		fdiag.setFile(imagename);
		fdiag.setVisible(true);
		String fname = fdiag.getFile();
		if(fname == null) return;
		String fdir = fdiag.getDirectory();
		try{
			// Decides the format from the last dot-separated part; a name without a dot, or with
			// an extension other than png, gif or bmp, gets .png appended, so icon.jpg is written
			// as icon.jpg.png.
			String[] fnameparts = fname.split("\\.");
			String ext;
			if(fnameparts.length == 0){
				ext = "png";
				fname += ".png";
			}else
				ext = fnameparts[fnameparts.length-1];
			if(fnameparts.length == 1 || (!ext.equals("png") && !ext.equals("gif") && !ext.equals("bmp"))){
				ext = "png";
				fname += ".png";
			}
			BufferedImage imgToWrite = addTextTo(addMiddleImageTo(image));
			// Sheet icons go through IconMorpher before writing; if that fails the error is shown
			// and the unmorphed image is still saved.
			if(icontype == TYPE.SHEET) {
				try {
					imgToWrite = IconMorpher.morph(imgToWrite);
				} catch (IOException ex) {
					showError("Could not make icon transparent; " + ex.getMessage());
				}
			}
			// BMP has no alpha channel, so a .bmp gets the icon's colours without it.
			if(ext.equals("bmp")){
				BufferedImage rgbImg = new BufferedImage(imgToWrite.getWidth(), imgToWrite.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgbImg.setRGB(0, 0, rgbImg.getWidth(), rgbImg.getHeight(), imgToWrite.getRGB(0, 0, rgbImg.getWidth(), rgbImg.getHeight(), null, 0, rgbImg.getWidth()), 0, rgbImg.getWidth());
				imgToWrite = rgbImg;
			}
			ImageIO.write(imgToWrite, ext, new File(fdir+fname));
		}catch(IOException ioe){
			showError("Couldn't write to the specified directory");
			ioe.printStackTrace();
		}
	}

	/**
	 * Bakes the overlay and edge into the base and drops the overlay; the title stays separate.
	 */
	private void putImage(){
		image = addMiddleImageTo(image);
		middleimage = null;
		resetLabelIcon();
	}

	/**
	 * Draws the title into a copy of the icon. A sheet allows two lines of at most 96 pixels at y
	 * 2 and 13; a game icon allows one line of at most 160 pixels at y 4. Preview icons and an
	 * empty title return the input unchanged, and any over-long title shows an error and returns
	 * the input without text.
	 */
	private BufferedImage addTextTo(BufferedImage imIn){
		int maxwidth = 0, maxlines = 0, lineindex = 0;
		int[] twolineheights = new int[2];
		switch(icontype){
		case SHEET:
			maxwidth = 96;
			maxlines = 2;
			lineindex = 8;
			twolineheights[0] = 2;
			twolineheights[1] = 13;
			break;
		case GAME:
			maxwidth = 160;
			maxlines = 1;
			lineindex = 4;
			break;
		case PREVIEW: return imIn;
		default:
			showError("A bug has occurred. Don't ask me how.");
			return imIn;
		}

		if(imagestring == null || imagestring.equals("")) return imIn;

		char[] chars = imagestring.toCharArray();

		//get the total width
		int[] widths = getWidths(chars);
		// Null means some character has no glyph image; the error has already been shown, so the
		// icon is returned without text.
		if(widths == null) return imIn;
		int charswidth = 0;
		for(int w : widths) charswidth += w;

		//if the string is too long
		if(charswidth > 2*maxwidth+3 || (charswidth > 2*maxwidth && imagestring.indexOf(' ') == -1)){
			showError("The string is too long");
			return imIn;
		}

		//too long for one line, and only one line is allowed
		if(charswidth > maxwidth && maxlines == 1){
			showError("The string is too long");
			return imIn;
		}

		if(charswidth <= maxwidth){
			return putOnOneLine(imIn, chars, lineindex, charswidth);
		}else{
			//split the string into two halves
			int halfwidth = (int) Math.ceil(charswidth/2);
			int currWidth = 0;
			int idx = 0;
			while(currWidth < halfwidth){
				currWidth += widths[idx++];
			}
			int middle = idx;
			String leftstr = imagestring.substring(0, middle);
			String rightstr = imagestring.substring(middle);

			//find the closest space to the middle
			String leftrevstr = reverse(leftstr);
			int leftidx = leftrevstr.indexOf(' ');
			int rightidx = rightstr.indexOf(' ');
			int actualindex = 0;
			// Uses the right-hand space when it is nearer, or when the left half has no space.
			// Otherwise it uses the left one; leftidx + 1 converts the reversed offset back to an
			// index, and with no space on either side it gives the middle.
			if(rightidx != -1 && (leftidx > rightidx || leftidx == -1)){//both indices are measured from the middle
				actualindex = rightidx + middle;
			}else{
				actualindex = middle - (leftidx + 1);
			}

			String topstr = imagestring.substring(0, actualindex);
			// The +1 skips the space, so it appears on neither line; a split without a space skips nothing.
			String bottomstr = imagestring.substring(imagestring.charAt(actualindex) == ' ' ? actualindex+1 : actualindex);
			char[] top = topstr.toCharArray();
			char[] bottom = bottomstr.toCharArray();

			//make sure both are short enough
			int topwidth = 0, bottomwidth = 0;
			// Both halves are made of characters that already passed the glyph check, so getWidths
			// returns widths here.
			for(int w : getWidths(top)) topwidth += w;
			for(int w : getWidths(bottom)) bottomwidth += w;

			if(topwidth > maxwidth || bottomwidth > maxwidth){
				showError("The String is too long");
				return imIn;
			}

			//everything is perfect.
			BufferedImage imOut = putOnOneLine(imIn, top, twolineheights[0], topwidth);
			imOut = putOnOneLine(imOut, bottom, twolineheights[1], bottomwidth);
			return imOut;
		}
	}

	private String reverse(String str){
		StringBuffer sbuf = new StringBuffer();
		for(int i = 0; i < str.length(); i++){
			sbuf.append(str.charAt(str.length() - i - 1));
		}
		return sbuf.toString();
	}

	/**
	 * Builds a strip 14 pixels high and exactly as wide as the glyphs, then centres it
	 * horizontally at height index. White glyph pixels are keyed out onto the strip's zeroed
	 * pixels, and combinePixels always writes alpha FF, so they become opaque black. The 0x00 key
	 * in the second combine then drops every black strip pixel, so only glyph colours other than
	 * pure black and white reach the icon.
	 */
	private BufferedImage putOnOneLine(BufferedImage imageIn, char[] line, int index, int charwidth){
		BufferedImage text = new BufferedImage(charwidth, 14, BufferedImage.TYPE_INT_ARGB);
		int currX = 0;
		BufferedImage tempIm = null;
		for(char c : line){
			tempIm = getCharImage(c);
			text = combine(text, tempIm, currX, 0, 1f, 0xffffff);
			currX += tempIm.getWidth();
		}

		int leftx = (imageIn.getWidth() - text.getWidth())/2;

		BufferedImage imOut = new BufferedImage(imageIn.getWidth(), imageIn.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// Copies the input onto a fresh ARGB canvas of the same size so that the caller's image is
		// never changed.
		imOut = combine(imOut, imageIn, 0, 0, 1f, null);
		imOut = combine(imOut, text, leftx, index, 1f, 0x00);
		return imOut;
	}

	/**
	 * Extracts the alpha byte as 0 to 255. The signed shift makes alphas of 128 or more negative,
	 * so 256 is added back; for example 0x80 becomes -128 and then 128.
	 */
	private int getA(int argb){
		int alphaValue = (argb & 0xff000000) >> 24;
		if(alphaValue < 0) alphaValue = 256 + alphaValue;
		return alphaValue;
	}

	/**
	 * Returns a copy of background with foreground drawn at (x, y); neither input is changed. Each
	 * pixel's weight is alpha times its own alpha, and pixels whose RGB equals bgcolour get weight
	 * 0. Pixels falling outside the background make getRGB throw, and the empty catch skips them,
	 * which clips the foreground.
	 */
	private BufferedImage combine(BufferedImage background, BufferedImage foreground, int x, int y, float alpha, Integer bgcolour){
		BufferedImage retBG = zoomTo(background, 1);

		// With zero opacity nothing is drawn, so the unchanged copy is returned.
		if(alpha == 0f) return retBG;

		int currARGB = 0;
		int currbgARGB = 0;

		for(int i = x; i < foreground.getWidth() + x; i++){
			for(int j = y; j < foreground.getHeight() + y; j++){
				try{
					currARGB = foreground.getRGB(i - x, j - y);
					currbgARGB = background.getRGB(i, j);
					float localalpha = alpha*(getA(currARGB)/255f);
					if(bgcolour != null && (currARGB & 0xffffff) == bgcolour)
						localalpha = 0f;
					retBG.setRGB(i, j, combinePixels(currbgARGB, currARGB, localalpha));
				}catch(Exception e){}
			}
		}
		return retBG;
	}

	/**
	 * Linear blend per channel, always fully opaque. For example, alpha 0.5 with a foreground red
	 * of 200 over 100 gives round(100 + 50) = 150.
	 */
	private int combinePixels(int bg, int fg, float alpha){
		int[] fgrgb = new int[3];
		fgrgb[0] = (fg & 0xff0000) >> 16;
		fgrgb[1] = (fg & 0x00ff00) >>  8;
		fgrgb[2] = (fg & 0x0000ff); //the alpha byte is masked out

		int[] bgrgb = new int[3];
		bgrgb[0] = (bg & 0xff0000) >> 16;
		bgrgb[1] = (bg & 0x00ff00) >> 8;
		bgrgb[2] = (bg & 0x0000ff);

		int[] newrgb = new int[3];
		newrgb[0] = Math.round(alpha * fgrgb[0] + (1f - alpha) * bgrgb[0]);
		newrgb[1] = Math.round(alpha * fgrgb[1] + (1f - alpha) * bgrgb[1]);
		newrgb[2] = Math.round(alpha * fgrgb[2] + (1f - alpha) * bgrgb[2]);

		// Each channel is 0 to 255, so dec2hex gives exactly two digits and the eight-digit string
		// parses back to an ARGB int with alpha FF.
		String newHex = "FF" + dec2hex(newrgb[0]) + dec2hex(newrgb[1]) + dec2hex(newrgb[2]);

		return hex2dec(newHex);
	}

	/**
	 * Returns null as soon as one character has no glyph, so callers need not handle a partial
	 * array.
	 */
	private int[] getWidths(char[] chars){
		int[] widths = new int[chars.length];
		BufferedImage currIm = null;
		for(int i = 0; i < chars.length; i++){
			currIm = getCharImage(chars[i]);
			if(currIm == null)
				return null;
			widths[i] = currIm.getWidth();
		}
		return widths;
	}

	/**
	 * Glyphs are stored by character code, so A is looked up as iconData/font/65.png.
	 */
	private BufferedImage getCharImage(char c){
		BufferedImage retIm = null;

		try{
			retIm = getImage("iconData/font/"+(int)c+".png");
		}catch(Exception ex){
			retIm = null;
		}

		if(retIm == null){
			showError("You entered the character "+c+",but this program doesn't support it.");
			return null;
		}
		return retIm;
	}

	/**
	 * Returns a copy of the base with the zoomed overlay drawn at its location and the template's
	 * edge.png drawn over it, white being the edge's key, so the frame edge stays on top. With no
	 * overlay the plain copy is returned, without the edge.
	 */
	private BufferedImage addMiddleImageTo(BufferedImage bgIn){
		BufferedImage bg = zoomTo(bgIn, 1);
		if(middleimage == null) return bg;
		try{
			if(hasTranspBG)
				bg = combine(bg, zoomTo(middleimage, middleimageZoom), middleimageLoc.x, middleimageLoc.y, alpha, transpCol);
			else
				bg = combine(bg, zoomTo(middleimage, middleimageZoom), middleimageLoc.x, middleimageLoc.y, alpha, null);
			BufferedImage edge = getImage(getIconFilePrefix(icontype, iconsection)+"edge.png");
			return combine(bg, edge, 0, 0, 1f, 0xffffff);
		}catch(Exception ex){
			ex.printStackTrace();
			// On failure it falls back to the stored base icon.
			return image;
		}
	}

	/**
	 * Nearest-neighbour scaling by an integer factor, always to ARGB; zoom 1 gives an ARGB copy.
	 * At zoom 2, output pixel (3, 5) reads input pixel (1, 2).
	 */
	private BufferedImage zoomTo(BufferedImage imIn, int zoom){
		BufferedImage imOut = new BufferedImage(imIn.getWidth()*zoom, imIn.getHeight()*zoom, BufferedImage.TYPE_INT_ARGB);
		for(int i = 0; i < imOut.getWidth(); i++){
			for(int j = 0; j < imOut.getHeight(); j++){
				imOut.setRGB(i, j, imIn.getRGB(i/zoom, j/zoom));
			}
		}
		return imOut;
	}

	/**
	 * Sizes the label to the icon so mouse coordinates on it are icon pixel coordinates, places it
	 * 50 pixels above the frame's centre, and shows the composite with overlay and title.
	 */
	private void resetLabelIcon(){
		if(image == null){
			showError("No Icon loaded");
			return;
		}
		label.setLocation(frame.getWidth()/2 - image.getWidth()/2, frame.getHeight()/2 - image.getHeight()/2 - 50);
		label.setSize(image.getWidth(),image.getHeight());
		label.setIcon(new ImageIcon(addTextTo(addMiddleImageTo(image))));
	}

	private void increaseZoom(){
		if(image == null || middleimage == null){
			showError("No image to zoom in");
			return;
		}
		if(middleimageZoom == 2){
			showError("Zooming in any further is prohibited.");
			return;
		}

		// Moves the corner back by half the unzoomed size so the overlay's centre stays put; a
		// 40-pixel-wide overlay at x 30 has its centre at 50 and is 80 wide at x 10 after zooming.
		int newx = middleimageLoc.x - middleimage.getWidth()/2;
		int newy = middleimageLoc.y - middleimage.getHeight()/2;
		middleimageLoc.setLocation(newx, newy);
		middleimageZoom = 2;
		zoomLabel.setText("Zoom: 2x");
		resetLabelIcon();
	}

	private void decreaseZoom(){
		if(image == null || middleimage == null){
			showError("No image to zoom out");
			return;
		}
		if(middleimageZoom == 1){
			showError("You can't zoom out any further");
			return;
		}
		// The reverse of the shift in increaseZoom, which keeps the centre fixed when shrinking
		// back to 1x.
		int newx = middleimageLoc.x + middleimage.getWidth()/2;
		int newy = middleimageLoc.y + middleimage.getHeight()/2;
		middleimageLoc.setLocation(newx, newy);
		middleimageZoom = 1;
		zoomLabel.setText("Zoom: 1x");
		resetLabelIcon();
	}

	/**
	 * Asks until the input is a valid six-digit hex colour or the dialog is cancelled. hex2dec
	 * runs first only to throw on non-hex text, and the length check then rejects anything else;
	 * for example FF00FF gives 0xff00ff.
	 */
	private void setTranspBGColour(){
		String transpRGB = "";
		boolean corr = false;
		String msg = "Enter a 6-digit Hexadecimal number representing the background colour. (eg: FFFFFF is pure white)";
		while(!corr){
			try{
				transpRGB = JOptionPane.showInputDialog(frame, msg, "Custom Background colour", JOptionPane.PLAIN_MESSAGE);
				if(transpRGB == null) return;
				corr = true;
				hex2dec(transpRGB);
				if(transpRGB.length() != 6){
					showError("You must enter exactly 6 digits");
					corr = false;
				}
			}catch(NumberFormatException nfex){
				showError("You can only enter a hexadecimal number");
				corr = false;
			}
		}
		setTranspBGColour(hex2dec(transpRGB));
	}

	private void setTranspBGLT(){
		int argb = middleimage.getRGB(0, 0);
		// The alpha byte is set first, so even a transparent pixel such as 00336699 gives eight
		// digits; substring(2) strips it and leaves 336699, the RGB key that combine compares against.
		String hexargb = dec2hex(argb | 0xff000000);
		String rgb = hexargb.substring(2);
		setTranspBGColour(hex2dec(rgb));
	}

	/**
	 * Picking any colour also turns keying back on, which switchTranspBG may have turned off.
	 */
	private void setTranspBGColour(int col){
		transpCol = col;
		hasTranspBG = true;
		bgnone.setText("No Background");
		resetLabelIcon();
	}

	/**
	 * Toggles the use of the key without losing the chosen colour; the menu item's label names the
	 * state that the next click will choose.
	 */
	private void switchTranspBG(){
		hasTranspBG = !hasTranspBG;
		if(hasTranspBG) bgnone.setText("No Background");
		else bgnone.setText("A Background");
		resetLabelIcon();
	}

	/**
	 * A value of -1 means no valid answer yet; 1 to 100 maps to 0.01 to 1, so 40 gives 0.4.
	 */
	private void setAlpha(){
		int newAlpha = -1;
		String msg = "Enter an integer between 0 (exclusive) and 100 (inclusive). (eg: 100 = not transparent; 50 = half-transparent)";
		while(newAlpha == -1){
			try{
				String alphastr = JOptionPane.showInputDialog(frame,msg, "Custom Opacity", JOptionPane.PLAIN_MESSAGE);
				if(alphastr == null) return;
				newAlpha = Integer.parseInt(alphastr);
				if(!(newAlpha <= 100 && newAlpha >= 1)){
					showError("Please enter an Integer between 0 (exclusive) and 100 (inclusive).");
					newAlpha = -1;
				}
			}catch(NumberFormatException nfex){
				newAlpha = -1;
				showError("Invalid Format. You can only enter an Integer.");
			}
		}
		setAlpha(newAlpha/100f);
	}

	private void setAlpha(float alpha){
		this.alpha = alpha;
		resetLabelIcon();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == exititm){
			System.exit(0);
		}else if(e.getSource() == loaditm){
			load();
		}else if(e.getSource() == saveitm){
			save();
		}else if(e.getSource() == copyitm){
			copy();
		}else if(e.getSource() == newitm){
			newIconDialog();
		}else if(e.getSource() == addtextitm){
			setIconText();
		}else if(e.getSource() == cleartextitm){
			clearText();
		}else if(e.getSource() == pasteimitm){
			pasteImage();
		}else if(e.getSource() == loadimitm){
			loadImage();
		}else if(e.getSource() == clearimitm){
			clearImage();
		}else if(e.getSource() == putimitm){
			putImage();
		}else if(e.getSource() == zoom1){
			// Choosing the level already in use does nothing here, which avoids the error that
			// decreaseZoom or increaseZoom would show.
			if(middleimageZoom == 1) return;
			decreaseZoom();
		}else if(e.getSource() == zoom2){
			if(middleimageZoom == 2) return;
			increaseZoom();
		}else if(e.getSource() == centerimitm){
			centerImage();
		}else if(e.getSource() == bgmag){
			setTranspBGColour(0xff00ff);
		}else if(e.getSource() == bgblk){
			setTranspBGColour(0x000000);
		}else if(e.getSource() == bgwht){
			setTranspBGColour(0xffffff);
		}else if(e.getSource() == bgTL){
			setTranspBGLT();
		}else if(e.getSource() == bgcus){
			setTranspBGColour();
		}else if(e.getSource() == bgnone){
			switchTranspBG();
		}else if(e.getSource() == alpha100){
			setAlpha(1f);
		}else if(e.getSource() == alpha75){
			setAlpha(0.75f);
		}else if(e.getSource() == alpha50){
			setAlpha(0.5f);
		}else if(e.getSource() == alpha25){
			setAlpha(0.25f);
		}else if(e.getSource() == alphacus){
			setAlpha();
		}
	}

	@Override
	public void mouseEntered(MouseEvent ignore) {}
	@Override
	public void mouseExited(MouseEvent ignore) {}
	@Override
	public void mouseClicked(MouseEvent ignore) {}

	/**
	 * Without an overlay the click only sets where the next overlay's corner would be. With one,
	 * the zoomed overlay is centred on the cursor; dragging calls this too, so the overlay follows
	 * the mouse.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		int mousex = e.getX();
		int mousey = e.getY();
		if(middleimage == null)
			middleimageLoc = new Point(mousex, mousey);
		else{
			BufferedImage mImage = zoomTo(middleimage, middleimageZoom);
			middleimageLoc.setLocation(mousex - mImage.getWidth()/2, mousey - mImage.getHeight()/2);
		}
		resetLabelIcon();
	}

	@Override
	public void mouseReleased(MouseEvent e) {	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mousePressed(e);
	}

	@Override
	public void mouseMoved(MouseEvent ignore) {}

	@Override
	public void keyPressed(KeyEvent ke) {
		// Shift alone gives larger steps and Ctrl alone single-pixel steps. Any other combination
		// uses the default step.
		int step = 2;
		if(ke.getModifiers() == ActionEvent.SHIFT_MASK)
			step = 4;
		else if(ke.getModifiers() == ActionEvent.CTRL_MASK)
			step = 1;
		if(ke.getKeyCode() == KeyEvent.VK_UP){
			middleimageLoc.y -= step;
			resetLabelIcon();
		}else if(ke.getKeyCode() == KeyEvent.VK_RIGHT){
			middleimageLoc.x += step;
			resetLabelIcon();
		}else if(ke.getKeyCode() == KeyEvent.VK_DOWN){
			middleimageLoc.y += step;
			resetLabelIcon();
		}else if(ke.getKeyCode() == KeyEvent.VK_LEFT){
			middleimageLoc.x -= step;
			resetLabelIcon();
		}else if(ke.getKeyCode() == KeyEvent.VK_ADD){
			// These key codes are the numeric keypad's plus and minus.
			increaseZoom();
		}else if(ke.getKeyCode() == KeyEvent.VK_SUBTRACT){
			decreaseZoom();
		}
	}

	@Override
	public void keyReleased(KeyEvent ignore) {}

	@Override
	public void keyTyped(KeyEvent ignore) {}

	private void showError(String message){
		JOptionPane.showMessageDialog(frame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Parsing as a long lets eight-digit values with the top bit set, such as the FF-prefixed
	 * colours from combinePixels, come out as negative ints; Integer.parseInt would reject them.
	 */
	public int hex2dec(String hex) throws NumberFormatException{
		return (int) Long.parseLong(hex, 16);
	}

	/**
	 * Pads only a single digit, which is enough for channel values of 0 to 255; full ARGB values
	 * come back with up to eight digits.
	 */
	public String dec2hex(int dec){
		String hex = Integer.toHexString(dec);
		return (hex.length() == 1) ? "0"+hex : hex;
	}

	private void printError(String error){
		System.err.println(error);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		// Rejects the drag unless a file list is offered, so only file drops are taken; a file
		// drag may offer other flavours beside it, such as the text of its uri list.
		for (DataFlavor flavor : dtde.getCurrentDataFlavors())
			if (flavor.isFlavorJavaFileListType()) {
				dtde.acceptDrag(DnDConstants.ACTION_LINK);
				return;
			}
		dtde.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte) {}

	/**
	 * Repeats the flavour check on every move, so the accept or reject holds for the whole drag.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		dragEnter(dtde);
	}

	/**
	 * Takes the dropped file as the overlay; more than one file fails the drop. An empty list or
	 * unreadable data throws, and the catch marks the drop as failed.
	 */
	public void drop(DropTargetDropEvent dtde) {
		try {
			dtde.acceptDrop(DnDConstants.ACTION_LINK);
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			if (files.size() > 1) {
				dtde.dropComplete(false);
				showError("Can only drop one image at a time.");
				return;
			}
			loadImage(files.get(0).getAbsolutePath());
			dtde.dropComplete(true);
		} catch (Exception e) {
			e.printStackTrace();
			dtde.dropComplete(false);
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {}


	private static enum TYPE {
		SHEET, GAME, PREVIEW
	}

	/**
	 * Sections a new icon can belong to; getTypes limits which types the new-icon dialog offers.
	 */
	private static enum SECTION {
		SPRITE, MODEL, TEXTURE;

		/**
		 * Preview icons are offered only for models; the default branch returns every type.
		 */
		public TYPE[] getTypes() {
			switch (this) {
			case SPRITE:
			case TEXTURE:
				return new TYPE[] {TYPE.SHEET, TYPE.GAME};
			case MODEL:
				return new TYPE[] {TYPE.SHEET, TYPE.GAME, TYPE.PREVIEW};
			default:
				return TYPE.values();
			}
		}
	}
}
