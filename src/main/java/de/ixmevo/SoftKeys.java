package de.ixmevo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import de.dynetic.gui.Label;
import de.ixmevo.misc.AppState;

/**
 * The soft keys of a screen and the options menu behind the left one. Keys are numbered 0 (left)
 * and 1 (right); setVisible, setSelected and disableKey take a mask of them (bit k for key k). One
 * entry of the menu may open the item menu, whose entries carry the ids 100 and up.
 */
public class SoftKeys {
	private FormScreen screen;
	private Label[] menu, items, open;
	/**
	 * visible 3 shows both keys; itemsAt -1 means no entry opens the item menu; bound -1 means no
	 * command.
	 */
	private int itemsAt = -1, visible = 3, selected, disabled, bound = -1, cursor;

	SoftKeys(FormScreen screen) {
		this.screen = screen;
	}

	void setMenu(String[] entries) {
		menu = entries(entries, 0);
		visible = 3;
		// A new menu clears the masks and the bound command.
		selected = disabled = 0;
		bound = -1;
		open = null;
	}

	void setItems(String[] entries, int at) {
		items = entries(entries, 100);
		itemsAt = at;
	}

	private static Label[] entries(String[] names, int firstId) {
		if (names == null)
			return null;
		Label[] entries = new Label[names.length];
		for (int i = 0; i < names.length; i++) {
			entries[i] = new Label(names[i], 0, -1, Fonts.small, FormScreen.screenWidth);
			entries[i].setId(firstId + i);
		}
		return entries;
	}

	/** The key runs the item menu's command with that id, and shows its name. */
	public void bindKey(int key, int command) {
		bound = command;
		(key == 0 ? screen.leftSoftLabel : screen.rightSoftLabel).setText(items[command - 100].getText());
	}

	public void setVisible(int keys) {
		visible = keys;
	}

	public void setSelected(int keys) {
		selected = keys;
	}

	public void disableKey(int keys) {
		disabled |= keys;
	}

	boolean enabled(int key) {
		// With visible 3 and disabled 2, key 0 gives 3 & ~2 & 1 = 1 (enabled) and key 1 gives 3 &
		// ~2 & 2 = 0 (disabled).
		return (visible & ~disabled & 1 << key) != 0;
	}

	public boolean isOpen() {
		return open != null;
	}

	/** While the menu is open, every key goes to it. */
	public boolean isLocked() {
		return isOpen();
	}

	void openMenu() {
		if (menu != null && enabled(0)) {
			open = menu;
			cursor = 0;
		}
	}

	void runBound() {
		if (bound >= 0 && enabled(1))
			screen.onMenuCommand(items[bound - 100]);
	}

	/** UP and DOWN move in the open menu, FIRE or the left key choose, the right key closes. */
	public void dispatchKey(int key) {
		int ga = screen.gameAction(key);
		if (ga == Canvas.UP || ga == Canvas.DOWN)
			cursor = (cursor + (ga == Canvas.UP ? open.length - 1 : 1)) % open.length;
		else if (ga == Canvas.FIRE || key == AppState.leftSoftKey)
			choose();
		else if (key == AppState.rightSoftKey)
			open = null;
		screen.repaint();
	}

	private void choose() {
		// The entry at itemsAt opens the item menu instead of running a command.
		if (open == menu && cursor == itemsAt && items != null) {
			open = items;
			cursor = 0;
			return;
		}
		Label entry = open[cursor];
		// Closed before the command runs, so the command may open a menu of its own.
		open = null;
		screen.onMenuCommand(entry);
	}

	/** A tap on the open menu chooses the entry under it and closes the menu elsewhere. */
	void tap(int y) {
		int index = (y - top()) / Fonts.small.getHeight();
		// Integer division truncates toward zero, so y just above top would give index 0; that is
		// why y >= top is checked as well.
		if (y >= top() && index < open.length) {
			cursor = index;
			choose();
		}
		else
			open = null;
	}

	private int top() {
		// The menu sits just above the bar with a 2-pixel gap: height - bar - entries × line
		// height - 2.
		return screen.height() - screen.barHeight() - open.length * Fonts.small.getHeight() - 2;
	}

	/** Over a popup, both keys show and take its answers. */
	void paint(Graphics g, String left, String right, boolean popup) {
		int w = screen.width, h = screen.height(), bar = screen.barHeight();
		if (open != null) {
			int line = Fonts.small.getHeight(), top = top();
			g.setColor(0xFFFFFF);
			// The box reaches the bottom of the screen; the bar is painted over its lower part
			// afterwards.
			g.fillRect(0, top - 2, w, h - top);
			g.setColor(0x3366CC);
			g.drawRect(0, top - 2, w - 1, h - top);
			g.fillRect(1, top + cursor * line, w - 2, line);
			for (int i = 0; i < open.length; i++)
				open[i].paint(screen, g, 4, top + i * line, false);
		}
		g.setColor(0x333333);
		g.fillRect(0, h - bar, w, bar);
		g.setFont(Fonts.bold);
		for (int key = 0; key < 2; key++) {
			// Over a popup, both keys are drawn whatever the visible mask says.
			if (!popup && (visible & 1 << key) == 0)
				continue;
			String text = key == 0 ? left : right;
			// The right label ends 2 pixels from the right edge.
			int x = key == 0 ? 2 : w - 2 - Fonts.bold.stringWidth(text);
			if (!popup && (selected & 1 << key) != 0) {
				g.setColor(0x3366CC);
				g.fillRect(x - 2, h - bar, Fonts.bold.stringWidth(text) + 4, bar);
			}
			g.setColor(popup || enabled(key) ? 0xFFFFFF : 0x888888);
			g.drawString(text, x, h - bar + 2, Graphics.TOP | Graphics.LEFT);
		}
	}
}
