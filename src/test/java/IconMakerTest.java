/*
 * These tests reach IconMaker's declared fields and methods by reflection and run each action on
 * the Swing event thread with invokeAndWait, so a click returns only after every modal dialog it
 * opens has closed. For that reason answers are queued with answer before the click: a separate
 * thread polls for the showing dialog, records its message or title and fills in the next value.
 * setUp gives each test a fresh IconMaker and a 30x20 PNG in its own temporary folder, and
 * tearDown disposes the frame. Results are read from pixels of the label's image, from fields such
 * as middleimageLoc, from saved files and from the system clipboard.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives IconMaker through its menu items as a user does; dialogs are answered from another thread.
 */
public class IconMakerTest {

	/**
	 * Colours are 24-bit RGB with no alpha so they can be compared with rgb(), which drops alpha;
	 * FILL is what an empty spot of a new icon's base reads as.
	 */
	static final int FILL = 0xc8dcf0, RED = 0xcc2222, MAGENTA = 0xff00ff;

	/**
	 * Each test gets its own folder, removed afterwards, for the picture and any saved files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A test stuck behind a dialog that never gets an answer fails after 60 seconds instead of
	 * hanging.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private IconMaker maker;
	private File picture;

	@Before
	public void setUp() throws Exception {
		maker = new IconMaker();
		// 30x20: a 2-pixel magenta frame round a red middle
		BufferedImage im = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		// For example (1,5) falls in the frame and is magenta, (2,2) is the first red pixel, and
		// columns 28-29 and rows 18-19 form the far sides.
		for(int x = 0; x < 30; x++)
			for(int y = 0; y < 20; y++)
				im.setRGB(x, y, (x < 2 || y < 2 || x > 27 || y > 17) ? MAGENTA : RED);
		// Written to disk so the program can load it by path.
		picture = folder.newFile("picture.png");
		ImageIO.write(im, "png", picture);
	}

	/**
	 * Closes this test's frame before the next test builds another.
	 */
	@After
	public void tearDown() throws Exception {
		((JFrame) get("frame")).dispose();
	}

	/**
	 * Reads a field declared in IconMaker, whatever its access, from the current maker; a wrong
	 * name fails with NoSuchFieldException.
	 */
	private Object get(String name) throws Exception {
		Field field = IconMaker.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(maker);
	}

	/**
	 * The method is looked up by its exact parameter type, so loadImage must take a String; it
	 * runs on the event thread, and an exception it throws reaches the test through invokeAndWait.
	 */
	private void call(String name, Class<?> type, Object arg) throws Exception {
		Method method = IconMaker.class.getDeclaredMethod(name, type);
		method.setAccessible(true);
		edt(() -> method.invoke(maker, arg));
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so reflective calls fit in a lambda.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs a step on the event thread, as the program's events run, so that its dialogs are modal there. */
	static void edt(Step step) throws Exception {
		// Blocks the calling thread until the step ends, including any modal dialog the step
		// opens.
		SwingUtilities.invokeAndWait(() -> {
			try{
				step.run();
			}catch(Exception e){
				// Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
				// then throws InvocationTargetException to the caller and the test fails.
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Answers the next dialogs, one value each, and gathers what they showed: a JOptionPane takes
	 * the value (a choice by its name; null cancels), a FileDialog a File. Each answer is queued on
	 * the event thread, where it runs once the dialog's modal loop has started.
	 */
	static List<Object> answer(Object... values){
		// A Vector, because the answering thread adds to it while the test thread reads it; each
		// entry is added before its dialog is closed, so it is complete once the click returns.
		List<Object> shown = new Vector<Object>();
		new Thread(() -> {
			for(Object value : values){
				Window found = null;
				// Polls every 50 ms with no limit of its own; when several dialogs show, the last
				// one Window.getWindows lists is taken.
				while(found == null){
					pause();
					for(Window w : Window.getWindows())
						if(w instanceof Dialog && w.isShowing()) found = w;
				}
				// Copied into an effectively final variable so the queued lambda can capture it.
				Window dialog = found;
				EventQueue.invokeLater(() -> {
					if(dialog instanceof FileDialog){
						FileDialog fdiag = (FileDialog) dialog;
						shown.add(fdiag.getTitle());
						// The directory keeps a trailing separator and the name is set apart;
						// hiding the dialog ends its modal show so the code that opened it carries
						// on.
						fdiag.setDirectory(((File) value).getParent() + File.separator);
						fdiag.setFile(((File) value).getName());
						fdiag.setVisible(false);
						return;
					}
					// Any other dialog is taken as one built by JOptionPane, whose content pane
					// holds the option pane as its first component.
					JOptionPane pane = (JOptionPane) ((JDialog) dialog).getContentPane().getComponent(0);
					shown.add(pane.getMessage());
					Object input = value;
					// For a list of choices the value is matched by toString, so "SPRITE" selects
					// the choice that prints as SPRITE; text that matches nothing, such as "25",
					// stays as typed input.
					if(pane.getSelectionValues() != null)
						for(Object choice : pane.getSelectionValues())
							if(choice.toString().equals(value)) input = choice;
					if(input != null) pane.setInputValue(input);
					// Setting the value closes the dialog: null answers CANCEL_OPTION with no
					// input, which also dismisses a plain message, and anything else answers
					// OK_OPTION.
					pane.setValue(input == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
				});
				while(dialog.isShowing()) pause();
			}
		}).start();
		return shown;
	}

	/**
	 * Polling interval for answer; an interrupt only cuts one wait short.
	 */
	static void pause(){
		try{
			Thread.sleep(50);
		}catch(InterruptedException e){}
	}

	/**
	 * The answering thread must start first, since doClick runs inside invokeAndWait and does not
	 * return while a dialog is open; the list holds what each answered dialog showed, in order.
	 */
	private List<Object> click(String item, Object... values) throws Exception {
		List<Object> shown = answer(values);
		JMenuItem menuitem = (JMenuItem) get(item);
		edt(() -> menuitem.doClick(0));
		return shown;
	}

	/**
	 * Calls keyPressed on each of the frame's key listeners directly, so no keyboard focus is
	 * needed; modifiers take down-mask values such as SHIFT_DOWN_MASK.
	 */
	private void key(int modifiers, int code) throws Exception {
		JFrame frame = (JFrame) get("frame");
		for(KeyListener listener : frame.getKeyListeners())
			edt(() -> listener.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * The label's icon is taken to be an ImageIcon over a BufferedImage, as currently displayed.
	 */
	private BufferedImage shown() throws Exception {
		return (BufferedImage) ((ImageIcon) ((JLabel) get("label")).getIcon()).getImage();
	}

	/**
	 * Drops the alpha byte, so 0xffcc2222 becomes 0xcc2222; transparency has to be checked apart
	 * with >>> 24.
	 */
	private int rgb(BufferedImage im, int x, int y){
		return im.getRGB(x, y) & 0xffffff;
	}

	/** Glyph stroke pixels in rows from..to. */
	static int dark(BufferedImage im, int from, int to){
		int strokes = 0;
		// Rows are inclusive at both ends and every column is scanned; only pixels exactly
		// 0x333333, whatever their alpha, count.
		for(int y = from; y <= to; y++)
			for(int x = 0; x < im.getWidth(); x++)
				if((im.getRGB(x, y) & 0xffffff) == 0x333333) strokes++;
		return strokes;
	}

	/** New Icon, SPRITE, SHEET, with the 30x20 picture centred on it at (38,60). */
	private void sheetWithPicture() throws Exception {
		// The picture's pixel (15,10) lands at (38+15, 60+10) = (53,70), the red spot the tests
		// probe, and (1,1) lands at (39,61) on its magenta frame.
		click("newitm", "SPRITE", "SHEET");
		call("loadImage", String.class, picture.getPath());
	}

	@Test
	public void newIconShowsTheBaseAndCancelKeepsIt() throws Exception {
		// The two values answer the dialogs in turn, and the base comes out 107x115.
		click("newitm", "SPRITE", "SHEET");
		assertEquals(107, shown().getWidth());
		assertEquals(115, shown().getHeight());
		assertEquals(FILL, rgb(shown(), 50, 50));
		// Cancelling the second choice leaves the previous base on show.
		click("newitm", "MODEL", null);
		assertEquals(FILL, rgb(shown(), 50, 50));
		click("newitm", "MODEL", "GAME");
		assertEquals(168, shown().getWidth());
	}

	@Test
	public void loadIconAsFirstStepTakesMiddleImage() throws Exception {
		// A 107x115 image, black but for one marked pixel, is loaded as the icon.
		BufferedImage icon = new BufferedImage(107, 115, BufferedImage.TYPE_INT_RGB);
		icon.setRGB(50, 50, 0x123456);
		File file = folder.newFile("icon.png");
		ImageIO.write(icon, "png", file);
		click("loaditm", file);
		assertEquals(0x123456, rgb(shown(), 50, 50));
		call("loadImage", String.class, picture.getPath());
		// The red middle lands at (53,70), while at (39,61) the picture's magenta frame does not
		// show and the loaded icon's black reads through.
		assertEquals(RED, rgb(shown(), 53, 70));
		assertEquals(0, rgb(shown(), 39, 61));
	}

	@Test
	public void saveSheetIconWritesMorphedPng() throws Exception {
		// The (Object) cast passes one null answer rather than a null varargs array; that null
		// dismisses the message.
		assertEquals(Arrays.asList("There is no icon to be saved"), click("saveitm", (Object) null));
		sheetWithPicture();
		// A name with no extension is saved as icon.png.
		click("saveitm", new File(folder.getRoot(), "icon"));
		BufferedImage saved = ImageIO.read(new File(folder.getRoot(), "icon.png"));
		// The top-right corner of the saved sheet icon is fully transparent.
		assertEquals(0, saved.getRGB(106, 0) >>> 24);
		assertEquals(RED, rgb(saved, 53, 70));
	}

	@Test
	public void saveGameIconAsBmp() throws Exception {
		click("newitm", "MODEL", "GAME");
		// The .bmp extension picks BMP, and the game icon keeps its 168x115 size.
		click("saveitm", new File(folder.getRoot(), "icon.bmp"));
		BufferedImage saved = ImageIO.read(new File(folder.getRoot(), "icon.bmp"));
		assertEquals(168, saved.getWidth());
		assertEquals(115, saved.getHeight());
	}

	@Test
	public void copyPutsIconOnClipboard() throws Exception {
		sheetWithPicture();
		click("copyitm");
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		BufferedImage copied = (BufferedImage) clip.getData(DataFlavor.imageFlavor);
		assertEquals(107, copied.getWidth());
		assertEquals(115, copied.getHeight());
		assertEquals(RED, rgb(copied, 53, 70));
	}

	@Test
	public void addTextSplitsSheetTitleOnTwoLines() throws Exception {
		click("newitm", "SPRITE", "SHEET");
		click("addtextitm", "Mega Sprite Collection");
		// Stroke pixels in rows 2-9 and again in 22-26 show the title drawn as two lines.
		assertNotEquals(0, dark(shown(), 2, 9));
		assertNotEquals(0, dark(shown(), 22, 26));
	}

	@Test
	public void addTextKeepsTitleOnCancelAndEveryLetterOfASpacelessTitle() throws Exception {
		click("newitm", "SPRITE", "SHEET");
		click("addtextitm", "Mega");
		click("addtextitm", (Object) null);
		key(0, KeyEvent.VK_UP);
		assertEquals("Mega", get("imagestring"));
		// Twenty-one letters with no space to break at: the 0x333333 pixels of every glyph, summed
		// from the font files (A is read from 65.png), must all appear on the icon and nothing
		// else dark.
		String title = "ABCDEFGHIJKLMNOPQRSTU";
		click("addtextitm", title);
		int strokes = 0;
		for(char c : title.toCharArray())
			strokes += dark(ImageIO.read(getClass().getResource("/iconData/font/" + (int) c + ".png")), 0, 13);
		assertEquals(strokes, dark(shown(), 0, 114));
	}

	@Test
	public void addTextRefusesWhatItCannotDraw() throws Exception {
		click("newitm", "SPRITE", "GAME");
		// The title, then null to dismiss the refusal, which is the second dialog shown.
		List<Object> shown = click("addtextitm", "Mega Sprite Collection of Everything", null);
		assertEquals("The string is too long", shown.get(1));
		// Nothing was drawn in the title rows.
		assertEquals(0, dark(shown(), 0, 30));
		// The refusal naming é is the third dialog shown.
		shown = click("addtextitm", "Caf\u00e9", null, null);
		assertEquals("You entered the character \u00e9,but this program doesn't support it.", shown.get(2));
		click("newitm", "MODEL", "PREVIEW");
		assertEquals("Preview icons do not have text.", click("addtextitm", (Object) null).get(0));
	}

	@Test
	public void clearTextPaintsTitleAreaOver() throws Exception {
		click("newitm", "SPRITE", "SHEET");
		click("addtextitm", "Mega");
		click("cleartextitm");
		// Clearing paints the title rows over, so no stroke pixels remain, and empties the stored
		// title.
		assertEquals(0, dark(shown(), 0, 30));
		assertEquals("", get("imagestring"));
	}

	@Test
	public void pasteImageCentresClipboardImage() throws Exception {
		click("newitm", "SPRITE", "SHEET");
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A text selection on the clipboard is refused with a message.
		clip.setContents(new StringSelection("text"), null);
		assertEquals(Arrays.asList("Clipboard data isn't an image."), click("pasteimitm", (Object) null));
		// ImageData puts the picture on the clipboard as imageFlavor.
		clip.setContents(new ImageData(ImageIO.read(picture)), null);
		click("pasteimitm");
		assertEquals(RED, rgb(shown(), 53, 70));
		// The magenta frame pixel shows the base FILL, so magenta is left out without any
		// background choice.
		assertEquals(FILL, rgb(shown(), 39, 61));
	}

	@Test
	public void loadImageCentresFileAndRefusesOthers() throws Exception {
		click("newitm", "SPRITE", "SHEET");
		click("loadimitm", picture);
		assertEquals(RED, rgb(shown(), 53, 70));
		assertEquals("Zoom: 1x", ((JLabel) get("zoomLabel")).getText());
		File text = folder.newFile("text.txt");
		// Both answers are queued first; each loadImage call raises one message, for the empty
		// .txt file and for a path that does not exist.
		List<Object> shown = answer(null, null);
		call("loadImage", String.class, text.getPath());
		call("loadImage", String.class, text.getPath() + ".missing");
		assertEquals(Arrays.asList("The specified file isn't an image",
				"The specified file isn't a supported image, or is corrupted"), shown);
		// Failed loads leave the earlier picture where it was.
		assertEquals(new Point(38, 60), get("middleimageLoc"));
	}

	/**
	 * Drags files onto the window and drops them, as a file manager's drag offers them: a file
	 * list beside the text of its uri list. Returns what the window answered the drag:
	 * "accepted" or "rejected".
	 */
	private List<Object> drop(File... files) throws Exception {
		DropTarget target = ((JFrame) get("frame")).getDropTarget();
		DataFlavor[] offered = {new DataFlavor("text/uri-list;class=java.lang.String"), DataFlavor.javaFileListFlavor};
		List<Object> answers = new Vector<Object>();
		// Only the offered flavors and the accept or reject reply are overridden, so dragEnter
		// records the window's answer without a real drag source.
		edt(() -> target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_LINK, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK) {
			public DataFlavor[] getCurrentDataFlavors(){ return offered; }
			public void acceptDrag(int action){ answers.add("accepted"); }
			public void rejectDrag(){ answers.add("rejected"); }
		}));
		edt(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_LINK, DnDConstants.ACTION_LINK) {
			public void acceptDrop(int action){}
			// Whatever flavor is asked for, even the uri-list one, the file list comes back, and
			// acceptDrop does nothing so no native drop is needed.
			public Transferable getTransferable(){
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors(){ return offered; }
					public boolean isDataFlavorSupported(DataFlavor flavor){ return Arrays.asList(offered).contains(flavor); }
					public Object getTransferData(DataFlavor flavor){ return Arrays.asList(files); }
				};
			}
		}));
		return answers;
	}

	@Test
	public void dropOneImageFileAndRefuseTwo() throws Exception {
		click("newitm", "SPRITE", "SHEET");
		List<Object> shown = answer((Object) null);
		// Two files are still accepted as a drag; the drop then refuses them with a message and no
		// middle image is set.
		assertEquals(Arrays.asList("accepted"), drop(picture, picture));
		assertEquals(Arrays.asList("Can only drop one image at a time."), shown);
		assertNull(get("middleimage"));
		assertEquals(Arrays.asList("accepted"), drop(picture));
		assertEquals(RED, rgb(shown(), 53, 70));
	}

	@Test
	public void clearImageRemovesMiddleThenReloadsBase() throws Exception {
		sheetWithPicture();
		click("clearimitm");
		assertNull(get("middleimage"));
		assertEquals(FILL, rgb(shown(), 53, 70));
		call("loadImage", String.class, picture.getPath());
		// Placing bakes the picture into image; clearing afterwards still brings back FILL there,
		// so the base is reloaded.
		click("putimitm");
		click("clearimitm");
		assertEquals(FILL, rgb((BufferedImage) get("image"), 53, 70));
	}

	@Test
	public void centerImagePutsItBetweenTheBars() throws Exception {
		sheetWithPicture();
		// The picture is moved off centre first, so centring has something to undo.
		key(0, KeyEvent.VK_RIGHT);
		click("centerimitm");
		assertEquals(new Point(38, 60), get("middleimageLoc"));
	}

	@Test
	public void placeImageBakesItIntoTheIcon() throws Exception {
		sheetWithPicture();
		click("putimitm");
		assertNull(get("middleimage"));
		assertEquals(RED, rgb((BufferedImage) get("image"), 53, 70));
	}

	@Test
	public void zoomKeepsTheCentre() throws Exception {
		assertEquals(Arrays.asList("No image to zoom out"), click("zoom1", (Object) null));
		sheetWithPicture();
		click("zoom2");
		// The centre is kept: at 1x the picture's centre is (53,70); at 2x the picture is 60x40,
		// so its corner is (53-30, 70-20) = (23,50).
		assertEquals(new Point(23, 50), get("middleimageLoc"));
		assertEquals("Zoom: 2x", ((JLabel) get("zoomLabel")).getText());
		List<Object> shown = answer((Object) null);
		// At 2x a further zoom in is refused; zooming out returns to 1x and the first spot.
		key(0, KeyEvent.VK_ADD);
		key(0, KeyEvent.VK_SUBTRACT);
		assertEquals(Arrays.asList("Zooming in any further is prohibited."), shown);
		assertEquals(new Point(38, 60), get("middleimageLoc"));
		assertEquals("Zoom: 1x", ((JLabel) get("zoomLabel")).getText());
	}

	@Test
	public void mouseAndArrowKeysMoveTheImage() throws Exception {
		sheetWithPicture();
		JLabel label = (JLabel) get("label");
		// Pressing at (60,70) centres the 30x20 picture there: (60-15, 70-10) = (45,60).
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 60, 70, 1, false));
		assertEquals(new Point(45, 60), get("middleimageLoc"));
		key(0, KeyEvent.VK_RIGHT);
		key(InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN);
		key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_LEFT);
		// Over the three key presses x moves from 45 to 46 and y from 60 to 64.
		assertEquals(new Point(46, 64), get("middleimageLoc"));
	}

	@Test
	public void backgroundColourIsLeftOut() throws Exception {
		sheetWithPicture();
		// With no background left out, the magenta frame shows and the menu item's text changes.
		click("bgnone");
		assertEquals(MAGENTA, rgb(shown(), 39, 61));
		assertEquals("A Background", ((JMenuItem) get("bgnone")).getText());
		// The answers are an invalid digit, null to dismiss, too few digits, null, then CC2222,
		// the picture's red; the errors are the second and fourth dialogs.
		List<Object> shown = click("bgcus", "GG0000", null, "12", null, "CC2222");
		assertEquals(Arrays.asList("You can only enter a hexadecimal number", "You must enter exactly 6 digits"),
				Arrays.asList(shown.get(1), shown.get(3)));
		// The red middle is now left out so the base shows through, while magenta stays.
		assertEquals(FILL, rgb(shown(), 53, 70));
		assertEquals(MAGENTA, rgb(shown(), 39, 61));
		// Top-left keys the picture's own corner colour, magenta, so the frame goes and the red
		// returns.
		click("bgTL");
		assertEquals(FILL, rgb(shown(), 39, 61));
		assertEquals(RED, rgb(shown(), 53, 70));
		// A transparent top-left pixel keys its colour all the same.
		BufferedImage im = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
		im.createGraphics().drawImage(ImageIO.read(picture), 0, 0, null);
		// MAGENTA has a zero alpha byte, so in an ARGB image this pixel is fully transparent yet
		// still magenta.
		im.setRGB(0, 0, MAGENTA);
		ImageIO.write(im, "png", picture);
		call("loadImage", String.class, picture.getPath());
		// Another background choice comes first, so the top-left choice is made afresh on the new
		// picture.
		click("bgblk");
		click("bgTL");
		assertEquals(FILL, rgb(shown(), 39, 61));
	}

	@Test
	public void opacityBlendsTheImage() throws Exception {
		sheetWithPicture();
		click("alpha50");
		// A half-way blend of RED over FILL per channel: (0xcc+0xc8)/2 = 0xca, (0x22+0xdc)/2 =
		// 0x7f, (0x22+0xf0)/2 = 0x89.
		assertEquals(0xca7f89, rgb(shown(), 53, 70));
		// 0 is out of range and half is no integer, each dismissed with null; 25 then sets alpha
		// to 0.25.
		List<Object> shown = click("alphacus", "0", null, "half", null, "25");
		assertEquals("Please enter an Integer between 0 (exclusive) and 100 (inclusive).", shown.get(1));
		assertEquals("Invalid Format. You can only enter an Integer.", shown.get(3));
		assertEquals(0.25f, get("alpha"));
	}
}
