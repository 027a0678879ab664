package de.ixmevo;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import de.dynetic.event.ActionListener;
import de.dynetic.event.InputListener;
import de.dynetic.event.ItemListener;
import de.dynetic.gui.Column;
import de.dynetic.gui.Component;
import de.dynetic.gui.Element;
import de.dynetic.gui.GuiScreen;
import de.dynetic.gui.ImageItem;
import de.dynetic.gui.InputField;
import de.dynetic.gui.Label;
import de.dynetic.gui.Panel;
import de.dynetic.gui.Row;
import de.ixmevo.misc.AppState;
import de.ixmevo.misc.Connection;
import de.ixmevo.misc.Currencies;
import de.ixmevo.misc.ItemPanel;
import de.ixmevo.misc.ServerException;
import de.ixmevo.misc.Store;
import de.ixmevo.objects.Item;

/**
 * Base of the program's screens: a title with the colour band under it, a scrolling column of
 * elements of which one has the focus, the soft keys with the options menu, and a popup for
 * messages, progress and questions. A screen that loads its content builds it in refresh(), which
 * rebuild() runs on a thread of its own.
 */
public class FormScreen extends GuiScreen implements InputListener, ItemListener, ActionListener, Runnable {
	/** The MIDlet. */
	protected static EbayMain ebayMain;

	/**
	 * The kinds of popup: MESSAGE closes with OK, PROGRESS closes only by hideProgress, and
	 * CONFIRM asks Yes or No.
	 */
	private static final int MESSAGE = 0, PROGRESS = 1, CONFIRM = 2;

	protected Font font = Font.getDefaultFont(), smallFont = Fonts.small;
	protected int backgroundColor = 0xFFFFFF, highlightColor = 0xFFCC66, titleColor = 0x000099, padding = 4;
	/**
	 * Read from screenWidth when the screen is made; a later change to screenWidth does not resize
	 * it.
	 */
	protected int width = screenWidth, contentWidth = width;
	protected ItemPanel contentPane;
	protected Label leftSoftLabel = new Label("", 0, -1, Fonts.bold, width / 2),
			rightSoftLabel = new Label("", 0, -1, Fonts.bold, width / 2);
	protected String backLabel = Messages.get("CMD_BACK"), okLabel = Messages.get("CMD_OK"),
			searchLabel = Messages.get("CMD_SEARCH");
	protected int targetMode;
	/** The text of the popup while one is shown. */
	protected Label popup;
	protected SoftKeys softKeys = new SoftKeys(this), optionsMenu;
	protected boolean cancelled, ready, busy;
	protected Object[] params;
	protected Connection connection;
	protected Store cache = new Store();
	protected Image[] imageData;
	/** The screen that Back returns to. */
	FormScreen back;
	final int id;
	private String title;
	private ColorBandWidget band = new ColorBandWidget(width);
	private int command, scrollY, popupKind, pressX, pressY, dragY;
	private boolean cancellable, dragged;
	private long popupTime;
	private FormScreen next;

	/** A screen that loads is not ready for keys until its refresh() has run. */
	public FormScreen(String title, int id, boolean loads) {
		this.title = title;
		this.id = id;
		// A screen that does not load is ready as soon as it is made.
		ready = !loads;
		setContent(new ItemPanel(contentWidth, -1, -1));
	}

	/** Builds the content of a screen that loads it. */
	public void refresh() {
	}

	public void rebuild() {
		busy = true;
		new Thread(this).start();
	}

	public void run() {
		// Runs off the UI thread; relayout ends with a repaint, so the new content appears once
		// refresh() returns.
		refresh();
		relayout();
	}

	public void setTitle(String title, int color) {
		this.title = title;
		if (color >= 0)
			titleColor = color;
	}

	public void setBackground(int color) {
		backgroundColor = color;
	}

	public void setContent(ItemPanel content) {
		contentPane = content;
		scrollY = 0;
	}

	public void setMenu(String label, String[] entries) {
		setCommands(label, entries);
	}

	/** The left soft key, with that label, opens a menu of the entries (ids 0 and up). */
	public void setCommands(String label, String[] entries) {
		leftSoftLabel.setText(label == null ? "" : label);
		softKeys.setMenu(entries);
		// With no menu, the left key falls through to the command that setCommand set.
		optionsMenu = entries == null ? null : softKeys;
	}

	/** The item menu (ids 100 and up) that the menu entry at that index opens. */
	public void setMenuItems(String[] entries, int at) {
		softKeys.setItems(entries, at);
	}

	/** The left soft key runs the command; -3 goes back. */
	public void setCommand(String label, int command) {
		leftSoftLabel.setText(label);
		this.command = command;
	}

	public void addTitle(String text) {
		addItem(new Label(text, titleColor, -1, Fonts.bold, contentWidth), contentPane, 6);
	}

	public void addSectionTitle(String text) {
		addTitle(text);
	}

	public void addItem(Component item, Panel container, int space) {
		container.add(item, space);
	}

	public void addRow(ItemPanel row, Panel container, int space) {
		addItem(row, container, space);
	}

	/** A row of a booked item: its picture when asked for, title, price, bids and time left. */
	public void addItem(Item item, boolean picture) {
		Row row = new Row(2);
		// For example, width 176 and padding 4 leave 168 pixels for the text, or 128 beside a
		// 40-pixel picture.
		int textWidth = width - 2 * padding;
		if (picture && item.getImage() != null) {
			row.add(new ImageItem(item.getImage()), 0);
			textWidth -= item.getImage().getWidth();
		}
		Column text = new Column(textWidth, -1, -1);
		// The time left is a decimal count of seconds: 7384 shows as "2h 3m". A value that is not
		// a number throws NumberFormatException.
		long seconds = Long.parseLong(item.getTimeLeft());
		text.add(new Label(item.getTitle(), titleColor, -1, Fonts.bold, textWidth));
		text.add(new Label(Currencies.symbols[AppState.currencyIndex()] + " " + item.getPrice() + " ("
				+ item.getBidCount() + " " + Messages.get("TEXT_BIDS") + ")", 0, -1, smallFont, textWidth));
		text.add(new Label(Messages.get("TEXT_TIME_LEFT") + " " + seconds / 3600 + "h " + seconds / 60 % 60
				+ "m", 0, -1, smallFont, textWidth));
		row.add(text, 0);
		ItemPanel panel = new ItemPanel(width, -1, -1);
		panel.add(row);
		panel.setPadding(padding);
		panel.setSelectable(true);
		panel.setHighlight(highlightColor, 0xFFFFFF, 200);
		panel.setKey(item.getKey());
		panel.setData(item);
		panel.setListener(this);
		addRow(panel, contentPane, 5);
	}

	/** Opens the item's page (screen 23), coming back to this screen. */
	public void showItem(Item item, boolean back) {
		ebayMain.dispatch(23, new Object[] { item.getTitle(), item.getKey(), new Integer(id) });
	}

	public Component getFocused() {
		return contentPane.getFocusedChild();
	}

	public Element getFocus() {
		return (Element) getFocused();
	}

	/** null gives the focus to the first element that can take it. */
	public void setFocus(Element element) {
		contentPane.setFocusedChild(element);
	}

	public void relayout() {
		contentPane.layout(contentWidth);
		// Setting the focus again after layout keeps it on the same element, or with null moves it
		// to the first element that can take it.
		contentPane.setFocusedChild(getFocused());
		// The band fills the 3 pixels just above the content area.
		band.setBounds(0, top() - 3, width, 3);
		// A zero scroll clamps scrollY to the new content height.
		scrollBy(0);
		repaint();
	}

	public void layoutItems() {
		relayout();
	}

	public void updateCounts() {
		layoutItems();
	}

	public void updateHeader() {
		repaint();
	}

	/** The right soft key is disabled while there are no alerts. */
	public void updateMenu() {
		// The mask 2 is key 1, the right soft key. The flag stays set until setMenu clears it.
		if (AppState.alerts.isEmpty())
			softKeys.disableKey(2);
	}

	public void onResume() {
		relayout();
	}

	public void onEventCode(int event) {
		repaint();
	}

	/** Screens with a menu take its commands here. */
	public void onMenuCommand(Element command) {
	}

	/** An action element opens the screen of its id. */
	public void handleAction(Element action) {
		ebayMain.showScreen(action.getId(), null);
	}

	public void onItemSelected(Component item) {
	}

	public void onKeywordChanged(InputField field) {
	}

	public void onEditChanged(InputField field) {
	}

	public void onNumberChanged(InputField field) {
	}

	public void release() {
		if (connection != null)
			connection.close();
	}

	public void goBack() {
		if (back != null)
			ebayMain.setCurrent(back);
	}

	/** Opens the screen with that id; its Back returns to the given screen. */
	public void goTo(int screen, FormScreen back) {
		ebayMain.showScreen(screen, null);
		// Runs after showScreen, so the screen now current gets this Back in place of the one it
		// was made with.
		ebayMain.current().back = back;
	}

	/** After the login, the program returns to this screen. */
	public void showLogin() {
		AppState.nextScreen = id;
	}

	public void persistSettings() {
		try {
			AppState.save();
		} catch (Exception e) {
			showError(e);
		}
	}

	public void storeState() {
		persistSettings();
	}

	public void saveSession() {
		persistSettings();
	}

	public void rememberKeyword(String keyword) {
		AppState.keyword = keyword;
		persistSettings();
	}

	public void flushAlerts() {
		AppState.alerts.removeAllElements();
	}

	/** A price as typed, with as many decimals as the currency has. */
	public String formatPrice(String price) {
		// With 2 decimals, "12.5" gives "12.50", ".5" gives "0.50" and "1.999" gives "1.99" (cut,
		// not rounded). With 0 decimals, "12.5" gives "12".
		int dot = price.indexOf('.'), decimals = AppState.priceOptions();
		if (dot < 0)
			return price;
		return (dot == 0 ? "0" : price.substring(0, dot))
				+ (decimals > 0 ? "." + (price.substring(dot + 1) + "00").substring(0, decimals) : "");
	}

	public void fetch(String url) throws Exception {
		AppState.loading = true;
		// This screen's earlier connection is closed before a new one opens.
		release();
		connection = new Connection(url);
	}

	/** A count, then for each picture its length and PNG bytes. */
	public Image[] parseImages(DataInputStream in) throws Exception {
		// A negative count or length throws, and data that is not an image makes createImage
		// throw.
		Image[] images = new Image[in.readInt()];
		for (int i = 0; i < images.length; i++) {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			images[i] = Image.createImage(data, 0, data.length);
		}
		return images;
	}

	private void showPopup(String text, int kind) {
		// The box spans 4 to w-4 and the text starts at x=8, so 16 pixels leave 8 on each side.
		popup = new Label(text, 0, -1, smallFont, width - 16);
		popupKind = kind;
		// keyReleased uses this time to ignore the release of the key that opened the popup.
		popupTime = System.currentTimeMillis();
		repaint();
	}

	public void showProgress(String title, String subtitle, String message, String info, int icon,
			boolean cancellable) {
		this.cancellable = cancellable;
		showPopup(title + "\n" + subtitle + "\n" + message + "\n" + info, PROGRESS);
	}

	public void hideProgress() {
		// A message or question stays up; only a progress popup is hidden.
		if (popup != null && popupKind == PROGRESS)
			popup = null;
		repaint();
	}

	/** Once the message is closed, next (if any) is shown. */
	public void showMessage(String text, FormScreen next) {
		this.next = next;
		showPopup(text, MESSAGE);
	}

	public void showPrompt(String text) {
		showMessage(text, null);
	}

	/** Nothing is shown for a load that the user cancelled. */
	public void showError(Throwable error) {
		if (!cancelled)
			showMessage(error instanceof ServerException ? error.getMessage()
					: Messages.get("TEXT_ERROR") + " " + error, null);
	}

	/** Yes ends the MIDlet. */
	public void confirmExit(String text) {
		showPopup(text, CONFIRM);
	}

	/** A popup answers keys on release: OK or Yes on the left, No or Cancel on the right. */
	private void answer(int key) {
		boolean left = key == AppState.leftSoftKey || gameAction(key) == Canvas.FIRE;
		// Keys never close a progress popup. Cancel, only when cancellable, sends event 4000, and
		// the popup stays until hideProgress.
		if (popupKind == PROGRESS) {
			if (cancellable && key == AppState.rightSoftKey)
				onEventCode(4000);
			return;
		}
		if (popupKind == CONFIRM && left) {
			ebayMain.destroyApp(true);
			ebayMain.notifyDestroyed();
		}
		// Keys other than the two soft keys and FIRE leave the popup open.
		if (left || key == AppState.rightSoftKey) {
			popup = null;
			if (next != null)
				ebayMain.setCurrent(next);
		}
		repaint();
	}

	int gameAction(int key) {
		try {
			// getGameAction throws IllegalArgumentException for a code it does not accept; 0 then
			// means no game action.
			return getGameAction(key);
		} catch (Throwable t) {
			return 0;
		}
	}

	public void keyPressed(int key) {
		// A popup answers keys on release, so presses are ignored while it is up.
		if (popup != null)
			return;
		if (softKeys.isLocked()) {
			softKeys.dispatchKey(key);
			return;
		}
		int ga = gameAction(key);
		Component focused = getFocused();
		// A focused input field gets the key first, and a key it takes neither moves the focus nor
		// acts as a soft key.
		if (focused instanceof InputField && ((InputField) focused).handleKey(key, ga))
			return;
		// The soft keys are tested before game actions, so they win when one code is both.
		if (key == AppState.leftSoftKey) {
			if (optionsMenu != null)
				softKeys.openMenu();
			else if (command == -3)
				goBack();
		}
		else if (key == AppState.rightSoftKey)
			softKeys.runBound();
		else if (key == -8)
			goBack();
		else if (ga == Canvas.UP || ga == Canvas.DOWN)
			moveFocus(ga == Canvas.UP ? -1 : 1);
		else if (ga == Canvas.FIRE && focused != null)
			focused.fire();
		repaint();
	}

	/** A popup takes no key in its first half second: that release belongs to the key that opened it. */
	public void keyReleased(int key) {
		if (popup != null && System.currentTimeMillis() - popupTime > 500)
			answer(key);
		else if (popup != null)
			return;
		else if (getFocused() instanceof InputField)
			((InputField) getFocused()).handleKeyRelease(key);
	}

	/** A held UP or DOWN keeps moving. */
	public void keyRepeated(int key) {
		int ga = gameAction(key);
		// Other held keys do not repeat.
		if (ga == Canvas.UP || ga == Canvas.DOWN)
			keyPressed(key);
	}

	private void moveFocus(int direction) {
		// When the focus cannot move, the view scrolls half its height instead, so content past
		// the last focusable element can still be reached.
		if (!contentPane.moveFocus(direction)) {
			scrollBy(direction * view() / 2);
			return;
		}
		Component f = getFocused();
		// The view scrolls only as far as it takes to show the whole focused element.
		if (f.getY() < scrollY)
			scrollY = f.getY();
		else if (f.getY() + f.getHeight() > scrollY + view())
			scrollY = f.getY() + f.getHeight() - view();
	}

	private void scrollBy(int dy) {
		// For example, content 500 high in a view of 250 keeps scrollY in 0..250. Content shorter
		// than the view stays at 0.
		scrollY = Math.max(0, Math.min(scrollY + dy, contentPane.getHeight() - view()));
		repaint();
	}

	int height() {
		return canvas.getHeight();
	}

	int barHeight() {
		return Fonts.bold.getHeight() + 4;
	}

	private int top() {
		// 2 pixels above the title text, 2 below it, then the 3-pixel band.
		return Fonts.bold.getHeight() + 7;
	}

	private int view() {
		// The view is 0 until the screen has a canvas.
		return canvas == null ? 0 : canvas.getHeight() - top() - barHeight();
	}

	public void pointerPressed(int x, int y) {
		pressX = x;
		pressY = dragY = y;
		dragged = false;
		// Screen y becomes content y: subtract the title area and add the scroll.
		Component c = contentPane.childAt(y - top() + scrollY);
		if (popup == null && !softKeys.isOpen() && y > top() && y < top() + view() && c != null && c.isFocusable())
			contentPane.setFocusedChild(c);
		repaint();
	}

	public void pointerDragged(int x, int y) {
		// A move of more than 4 pixels marks the press as a drag, and the mark stays until the
		// next press.
		dragged |= Math.abs(y - pressY) > 4;
		// The content follows the finger: moving up scrolls down.
		scrollBy(dragY - y);
		dragY = y;
	}

	public void pointerReleased(int x, int y) {
		if (popup != null)
			answer(x < width / 2 ? AppState.leftSoftKey : AppState.rightSoftKey);
		else if (softKeys.isOpen())
			softKeys.tap(y);
		else if (!pointerHandled() && getFocused() != null && getFocused() == contentPane.childAt(pressY - top() + scrollY))
			getFocused().fire();
		repaint();
	}

	/** A tap on the soft-key bar presses that soft key; a drag only scrolls. */
	protected boolean pointerHandled() {
		// The press started below the content area, on the soft-key bar.
		if (pressY >= top() + view()) {
			keyPressed(pressX < width / 2 ? AppState.leftSoftKey : AppState.rightSoftKey);
			return true;
		}
		return dragged;
	}

	public void showNotify() {
		repaint();
	}

	public void hideNotify() {
	}

	public void paint(Graphics g) {
		int w = canvas.getWidth(), h = canvas.getHeight(), top = top();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, h);
		// Content is clipped between the title and the bar; the title, band and bar are then
		// painted over it.
		g.setClip(0, top, w, view());
		contentPane.paint(this, g, 0, top - scrollY, false);
		g.setClip(0, 0, w, h);
		g.setColor(0xEEEEEE);
		g.fillRect(0, 0, w, top - 3);
		g.setColor(titleColor);
		g.setFont(Fonts.bold);
		g.drawString(title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
		band.paint(this, g, 0, top - 3, false);
		String left = leftSoftLabel.getText(), right = rightSoftLabel.getText();
		if (popup != null) {
			int ph = popup.getHeight() + 8, py = (h - ph) / 2;
			g.setColor(0xFFFFFF);
			g.fillRect(4, py, w - 8, ph);
			g.setColor(0x3366CC);
			g.drawRect(4, py, w - 9, ph - 1);
			popup.paint(this, g, 8, py + 4, false);
			left = popupKind == CONFIRM ? Messages.get("CMD_YES") : popupKind == MESSAGE ? okLabel : "";
			right = popupKind == CONFIRM ? Messages.get("CMD_NO")
					: popupKind == PROGRESS && cancellable ? Messages.get("CMD_CANCEL") : "";
		}
		// Painted last, so the bar and any open menu lie over the content.
		softKeys.paint(g, left, right, popup != null);
	}
}
