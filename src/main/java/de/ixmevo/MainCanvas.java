/*
 * Full-screen canvas that hosts one GuiScreen at a time: it clears to white and passes paint, key,
 * pointer and show/hide events on to that screen. Before delivery, key codes are rewritten. In
 * full-keyboard mode some codes map to FIRE or to fixed soft-key values. A soft key whose code
 * also maps to FIRE is swapped, in the event and in AppState together, for an extreme value that
 * is restored afterwards. Exceptions from the screen during paint and key handling are caught and
 * dropped.
 */
package de.ixmevo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import de.dynetic.gui.GuiScreen;
import de.dynetic.gui.InputField;
import de.ixmevo.misc.AppState;

public class MainCanvas extends Canvas {
	/**
	 * Updated on every paint as width greater than height.
	 */
	public static boolean landscape = false;

	private GuiScreen display;
	private long lastKeyTime = 0;

	public MainCanvas() {
		setFullScreenMode(true);

		// Only on the "mda" platform with the menu flag "1" are two blank screen commands added,
		// routed to a CanvasCommandListener.
		if (AppState.platform.equals("mda") && AppState.menuEnabled.equals("1")) {
			this.setCommandListener(new CanvasCommandListener(this));

			Command mda_cmd_left = new Command(" ", Command.SCREEN, 1);
			Command mda_cmd_right = new Command(" ", Command.SCREEN, 2);
			this.addCommand(mda_cmd_left);
			this.addCommand(mda_cmd_right);
		}
	}

	public void paint(Graphics g) {
		landscape = getWidth() > getHeight();
		try {
			g.setClip(0, 0, super.getWidth(), super.getHeight());
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, super.getWidth(), super.getHeight());
			if (display != null)
				display.paint(g);
		} catch (Throwable _ignore) {
		}
	}

	protected void keyPressed(int keyCode) {
		// A right soft key pressed within 500 ms of the previous accepted press is dropped and
		// does not reset the timer.
		if (isRecentKeyPress()) {
			if (keyCode == AppState.rightSoftKey) {
				return;
			}
		}
		lastKeyTime = System.currentTimeMillis();

		int k = keyCode;
		if (display != null) {
			// These soft-key assignments happen before the old values are saved below, so they
			// stay in AppState after the event.
			if (AppState.inputMode == InputField.MODE_FULL_KEYBOARD) {
				if (keyCode == 65)
					k = getKeyCode(Canvas.FIRE); 
				else if (keyCode == -7) {
					AppState.leftSoftKey = -330;
					k = AppState.leftSoftKey;
				}
				else if (keyCode == -6){
					AppState.rightSoftKey = -331;
					k = AppState.rightSoftKey;
				}
			}
			int ga = 0;
			int oldRSK = AppState.rightSoftKey;
			int oldLSK = AppState.leftSoftKey;
			try {
				ga = getGameAction(k);
				// The event and the AppState soft key are changed to the same extreme value, so
				// the screen still matches the soft key by equality, but the code it receives is
				// no longer the one that maps to FIRE.
				if (ga == Canvas.FIRE && k == AppState.rightSoftKey) {
					AppState.rightSoftKey = Integer.MIN_VALUE;
					k = AppState.rightSoftKey;
				}
				else if (ga == Canvas.FIRE && k == AppState.leftSoftKey) {
					AppState.leftSoftKey = Integer.MAX_VALUE;
					k = AppState.leftSoftKey;
				}
			} catch (Throwable t) {
			}
			try {
				display.keyPressed(k);
			} catch (Throwable t) {
			}
			// The real soft-key codes are restored whether or not the screen threw.
			AppState.rightSoftKey = oldRSK;
			AppState.leftSoftKey = oldLSK;
		}

	}

	/**
	 * Applies the same soft-key swap as keyPressed, without the full-keyboard mapping and the
	 * repeat filter.
	 */
	protected void keyReleased(int keyCode) {
		int k = keyCode;
		if (display != null) {
			int ga = 0;
			int oldRSK = AppState.rightSoftKey;
			int oldLSK = AppState.leftSoftKey;
			try {
				ga = getGameAction(k);
				if (ga == Canvas.FIRE && k == AppState.rightSoftKey) {
					AppState.rightSoftKey = Integer.MIN_VALUE;
					k = AppState.rightSoftKey;
				}
				else if (ga == Canvas.FIRE && k == AppState.leftSoftKey) {
					AppState.leftSoftKey = Integer.MAX_VALUE;
					k = AppState.leftSoftKey;
				}
			} catch (Throwable t) {
			}
			try {
				display.keyReleased(k);
			} catch (Throwable t) {
			}
			AppState.rightSoftKey = oldRSK;
			AppState.leftSoftKey = oldLSK;
		}
	}

	/**
	 * Same swap and restore as keyReleased, for auto-repeat events.
	 */
	protected void keyRepeated(int keyCode) {
		int k = keyCode;
		if (display != null) {
			int ga = 0;
			int oldRSK = AppState.rightSoftKey;
			int oldLSK = AppState.leftSoftKey;
			try {
				ga = getGameAction(k);
				if (ga == Canvas.FIRE && k == AppState.rightSoftKey) {
					AppState.rightSoftKey = Integer.MIN_VALUE;
					k = AppState.rightSoftKey;
				}
				else if (ga == Canvas.FIRE && k == AppState.leftSoftKey) {
					AppState.leftSoftKey = Integer.MAX_VALUE;
					k = AppState.leftSoftKey;
				}
			} catch (Throwable t) {
			}
			try {
				display.keyRepeated(k);
			} catch (Throwable t) {
			}
			AppState.rightSoftKey = oldRSK;
			AppState.leftSoftKey = oldLSK;
		}
	}

	protected void pointerDragged(int x, int y) {
		if (display != null) {
			display.pointerDragged(x, y);
		}
	}

	protected void pointerPressed(int x, int y) {
		if (display != null) {
			display.pointerPressed(x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (display != null) {
			display.pointerReleased(x, y);
		}
	}

	protected void showNotify() {
		super.showNotify();
		if (display != null) {
			display.showNotify();
		}
		repaint();
	}

	protected void hideNotify() {
		if (display != null)
			display.hideNotify();
		super.hideNotify();
	}

	/**
	 * Hides the current screen, installs d and shows it. d must not be null, because setCanvas is
	 * called on it.
	 */
	public void setDisplay(GuiScreen d) {
		hideNotify();
		display = d;
		display.setCanvas(this);
		repaint();
		showNotify();
	}

	public GuiScreen getDisplay() {
		return display;
	}
	
	/**
	 * True when the last accepted key press was at most 500 ms ago, inclusive.
	 */
	public boolean isRecentKeyPress() {
		long time = System.currentTimeMillis();
		if (time - lastKeyTime <= 500) {
			return true;
		}
		return false;
	}
}
