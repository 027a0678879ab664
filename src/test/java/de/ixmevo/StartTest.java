/*
 * Checks start-up and the canvas's key handling: the home screen and its colour band, opening and
 * leaving both screens, remapping under a full keyboard, a soft key sharing FIRE's code, the
 * half-second drop of right soft keys, blank commands as soft keys, and declining exit.
 */
package de.ixmevo;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import de.dynetic.gui.GuiScreen;
import de.dynetic.gui.InputField;
import de.ixmevo.misc.AppState;

public class StartTest {
	/** A screen that records the keys the canvas hands it, and the right soft key code meanwhile. */
	static class Recorder extends GuiScreen {
		/**
		 * Key codes in the order the canvas passed them on.
		 */
		Vector keys = new Vector();
		/**
		 * The right soft key code as read during the latest press.
		 */
		int rightDuring;
		/**
		 * Makes keyPressed throw after recording, to show the canvas puts its state back anyway.
		 */
		boolean fails;

		public void keyPressed(int k) {
			keys.addElement(new Integer(k));
			rightDuring = AppState.rightSoftKey;
			if (fails)
				throw new RuntimeException("a screen that fails");
		}

		public void paint(Graphics g) {}
		public void keyReleased(int k) {}
		public void keyRepeated(int k) {}
		public void pointerPressed(int x, int y) {}
		public void pointerDragged(int x, int y) {}
		public void pointerReleased(int x, int y) {}
		public void showNotify() {}
		public void hideNotify() {}
	}

	@After
	public void restore() {
		// Undoes what the tests change, so each test sees the default screen, input mode and soft
		// key codes.
		Phone.app.canvas.setDisplay(Phone.app.homeScreen);
		AppState.inputMode = 0;
		AppState.leftSoftKey = -6;
		AppState.rightSoftKey = -7;
	}

	@Test
	public void startShowsHomeWithTheBandAndBothScreensOpenAndComeBack() throws Exception {
		EbayMain app = Phone.start();
		assertSame(app.homeScreen, Phone.screen());
		Image frame = Image.createImage(app.canvas.getWidth(), app.canvas.getHeight());
		app.canvas.paint(frame.getGraphics());
		int[] band = new int[2];
		// The band is sampled one bold line plus 5 pixels below the top, at the first and last
		// column, where its two end colours show.
		int y = Fonts.bold.getHeight() + 5;
		frame.getRGB(band, 0, 1, 0, y, 1, 1);
		frame.getRGB(band, 1, 1, app.canvas.getWidth() - 1, y, 1, 1);
		assertEquals(0xFF0000, band[0] & 0xFFFFFF);
		assertEquals(0x99CC00, band[1] & 0xFFFFFF);

		EbayMain.formStack.removeAllElements();
		Phone.key(Phone.FIRE);
		assertTrue(Phone.screen() instanceof AdvancedSearchScreen);
		Phone.key(AppState.leftSoftKey);
		assertSame(app.homeScreen, Phone.screen());

		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.settle();
		assertTrue(Phone.screen() instanceof AlertsScreen);
		// CLEAR leaves the alerts screen for home, as the left soft key leaves the search form.
		Phone.key(Phone.CLEAR);
		assertSame(app.homeScreen, Phone.screen());
	}

	@Test
	public void bandOfNoWidthIsEmpty() throws Exception {
		Phone.start();
		ColorBandWidget band = new ColorBandWidget(0);
		band.setBounds(0, 0, 0, 3);
		Image frame = Image.createImage(1, 1);
		band.paint(null, frame.getGraphics(), 0, 0, false);
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// A new mutable image is white, so a band of no width leaves its pixel white.
		assertEquals(0xffffff, pixel[0] & 0xffffff);
	}

	@Test
	public void fullKeyboardRemapsFireAndSoftKeysForGood() throws Exception {
		EbayMain app = Phone.start();
		Recorder r = new Recorder();
		app.canvas.setDisplay(r);
		AppState.inputMode = InputField.MODE_FULL_KEYBOARD;
		// Under a full keyboard, key 65 reaches the screen as FIRE's code; the wait keeps the next
		// right soft key out of the half-second drop, and -7 then arrives as -330, which also
		// stays as the left soft key code.
		app.canvas.keyPressed(65);
		Thread.sleep(520);
		app.canvas.keyPressed(-7);
		assertEquals(new Integer(app.canvas.getKeyCode(Canvas.FIRE)), r.keys.elementAt(0));
		assertEquals(new Integer(-330), r.keys.elementAt(1));
		assertEquals(-330, AppState.leftSoftKey);
	}

	@Test
	public void softKeyThatIsAlsoFireReachesTheScreenAsSentinelAndIsRestored() throws Exception {
		EbayMain app = Phone.start();
		Recorder r = new Recorder();
		r.fails = true;
		app.canvas.setDisplay(r);
		int fire = app.canvas.getKeyCode(Canvas.FIRE);
		// With the right soft key sharing FIRE's code, the screen gets Integer.MIN_VALUE instead
		// and sees rightSoftKey set to it while handling; after the Recorder throws, the code is
		// FIRE's again.
		AppState.rightSoftKey = fire;
		Thread.sleep(520);
		app.canvas.keyPressed(fire);
		assertEquals(new Integer(Integer.MIN_VALUE), r.keys.elementAt(0));
		assertEquals(Integer.MIN_VALUE, r.rightDuring);
		assertEquals(fire, AppState.rightSoftKey);
	}

	@Test
	public void rightSoftKeyWithinHalfASecondIsDroppedWithoutExtendingTheWindow() throws Exception {
		EbayMain app = Phone.start();
		Recorder r = new Recorder();
		app.canvas.setDisplay(r);
		Thread.sleep(520);
		app.canvas.keyPressed('1');
		Thread.sleep(200);
		// This -7 comes 200 ms after '1' and is dropped; the next comes 550 ms after '1' but only
		// 350 ms after the dropped one and gets through, so a dropped key does not restart the
		// wait.
		app.canvas.keyPressed(-7);
		Thread.sleep(350);
		app.canvas.keyPressed(-7);
		assertEquals(2, r.keys.size());
		assertEquals(new Integer(-7), r.keys.elementAt(1));
	}

	@Test
	public void blankCommandsReachTheScreenAsSoftKeys() throws Exception {
		EbayMain app = Phone.start();
		Recorder r = new Recorder();
		AppState.platform = "mda";
		AppState.menuEnabled = "1";
		// The canvas is built while the platform and menu flags are set; afterwards blank commands
		// of priority 1 and 2 reach the screen as the soft keys -6 and -7.
		MainCanvas canvas = new MainCanvas();
		AppState.platform = "";
		canvas.setDisplay(r);
		CanvasCommandListener listener = new CanvasCommandListener(canvas);
		listener.commandAction(new Command(" ", Command.SCREEN, 1), canvas);
		listener.commandAction(new Command(" ", Command.SCREEN, 2), canvas);
		assertEquals(new Integer(-6), r.keys.elementAt(0));
		assertEquals(new Integer(-7), r.keys.elementAt(1));
	}

	@Test
	public void exitAsksAndNoKeepsTheProgramRunning() throws Exception {
		Phone.start();
		FormScreen home = Phone.screen();
		home.confirmExit("Exit?");
		// The right soft key answers no: the popup closes and home stays shown.
		Phone.key(AppState.rightSoftKey);
		assertNull(home.popup);
		assertSame(home, Phone.screen());
	}
}
