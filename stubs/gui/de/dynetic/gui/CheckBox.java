/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. A label with a box in front; its item listener decides what a selection does.
 */
package de.dynetic.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CheckBox extends Label {
	private static final int BOX = 14;
	private boolean checked;

	public CheckBox(String text, int color, int border, int background, Font font, int width) {
		super(text, color, background, border, 0, font, width - BOX);
		prefWidth = this.width = width;
		height = Math.max(height, BOX);
		focusable = true;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void paint(GuiScreen screen, Graphics g, int x, int y, boolean selected) {
		super.paint(screen, g, x + BOX, y, false);
		g.setColor(selected ? 0x3366CC : 0x808080);
		g.drawRect(x + 1, y + 1, BOX - 4, BOX - 4);
		if (checked) {
			g.drawLine(x + 3, y + 6, x + 5, y + 9);
			g.drawLine(x + 5, y + 9, x + 9, y + 3);
		}
	}
}
