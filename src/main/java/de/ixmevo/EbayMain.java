package de.ixmevo;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import de.dynetic.gui.Element;
import de.dynetic.gui.GuiScreen;
import de.dynetic.gui.ImageItem;
import de.dynetic.gui.Label;
import de.ixmevo.misc.AppState;
import de.ixmevo.misc.ItemPanel;

/**
 * The MIDlet. It shows one screen at a time on a MainCanvas: the home screen (1), the login (0),
 * the advanced search (2) and the alerts (3). Other screens of the larger program are not part
 * of this one; asking for them leaves the current screen up.
 */
public class EbayMain extends MIDlet {
	/** States of the search forms that a result screen returns to. */
	public static Stack formStack = new Stack();
	/** States of the screens that a detail screen returns to. */
	public static Stack history = new Stack();
	/** The alerts screen once it has been shown. */
	public static FormScreen focusScreen;

	public FormScreen homeScreen;
	public Element titleSign;
	public Image radioOnIcon, radioOffIcon;
	MainCanvas canvas;
	/** The screens kept for reuse, by id. */
	private Hashtable screens = new Hashtable();

	protected void startApp() {
		// startApp runs again after each pause, and an existing canvas means the setup is already
		// done.
		if (canvas != null)
			return;
		// Set first, because the screens made below reach the MIDlet through this static field.
		FormScreen.ebayMain = this;
		AppState.load();
		radioOnIcon = radio(true);
		radioOffIcon = radio(false);
		Image sign = Image.createImage(14, 14);
		Graphics g = sign.getGraphics();
		g.setColor(0xD06800);
		g.fillArc(0, 0, 13, 13, 0, 360);
		g.setColor(0xFFFFFF);
		g.fillRect(6, 3, 2, 5);
		g.fillRect(6, 9, 2, 2);
		titleSign = new ImageItem(sign);
		canvas = new MainCanvas();
		// Screens take their width from screenWidth when they are constructed, so it must be set
		// before the first FormScreen is made.
		GuiScreen.screenWidth = canvas.getWidth();
		homeScreen = new FormScreen(Messages.get("TITLE_HOME"), 1, false);
		String[] names = { Messages.get("TITLE_ADV_SEARCH_OPT"), Messages.get("TITLE_ALERTS") };
		for (int i = 0; i < names.length; i++) {
			ItemPanel row = new ItemPanel(homeScreen.width, -1, -1);
			row.add(new Label(names[i], 0, -1, Fonts.bold, homeScreen.width - 8));
			row.setPadding(4);
			row.setSelectable(true);
			row.setHighlight(homeScreen.highlightColor, 0xFFFFFF, 200);
			// The row ids match the screens the rows name: 2 is the advanced search and 3 is the
			// alerts.
			row.setId(2 + i);
			row.setListener(homeScreen);
			homeScreen.addRow(row, homeScreen.contentPane, 5);
		}
		// The home screen is kept, so it is never released when it is left.
		addScreen(homeScreen);
		Display.getDisplay(this).setCurrent(canvas);
		showScreen(1, null);
	}

	private static Image radio(boolean on) {
		Image image = Image.createImage(12, 12);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 12, 12);
		g.setColor(0x333333);
		g.drawArc(0, 0, 11, 11, 0, 360);
		if (on)
			g.fillArc(3, 3, 6, 6, 0, 360);
		return image;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		reset();
	}

	/**
	 * Shows the screen with that id: a kept one again, else a new one whose Back returns to the
	 * current screen. The advanced search opens with an empty form unless it is given a state.
	 */
	public void showScreen(int id, Object[] state) {
		FormScreen s = (FormScreen) screens.get(new Integer(id));
		if (s == null) {
			if (id == 0)
				s = new LoginScreen();
			else if (id == 2)
				s = new AdvancedSearchScreen(state != null ? state
						: new Object[] { new Integer(1), "", new Integer(0), new Integer(1) });
			else if (id == 3)
				s = new AlertsScreen();
			else
				return;
			// Back is set only when a screen is made, so a kept screen keeps the Back it had; the
			// home screen has none.
			s.back = current();
		}
		setCurrent(s);
		// A screen is laid out again each time it is shown, kept or new.
		s.onResume();
	}

	public void dispatch(int id, Object[] state) {
		showScreen(id, state);
	}

	/** Keeps the screen for reuse. */
	public void addScreen(FormScreen screen) {
		screens.put(new Integer(screen.id), screen);
	}

	FormScreen current() {
		return (FormScreen) canvas.getDisplay();
	}

	/** Shows the screen; one that is not kept is released when it is left. */
	public void setCurrent(FormScreen screen) {
		FormScreen old = current();
		// Only a screen that is not kept and is not the one being shown again is released, which
		// closes its connection.
		if (old != null && old != screen && !screens.contains(old))
			old.release();
		canvas.setDisplay(screen);
	}

	/** Stops the load in progress. */
	public void reset() {
		AppState.loading = false;
		if (focusScreen != null)
			focusScreen.release();
	}
}
