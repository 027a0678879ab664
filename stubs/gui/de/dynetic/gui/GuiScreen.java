/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. A screen that a canvas shows and hands its events to.
 */
package de.dynetic.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GuiScreen {
	/** Width of the canvas that shows the screens. */
	public static int screenWidth = 176;

	protected Canvas canvas;

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public int getGameAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}

	public void repaint() {
		if (canvas != null)
			canvas.repaint();
	}

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void keyRepeated(int keyCode);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerDragged(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public abstract void showNotify();

	public abstract void hideNotify();
}
