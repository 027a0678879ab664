/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. A picture.
 */
package de.dynetic.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Element {
	private Image image;

	public ImageItem(Image image) {
		setImage(image);
		prefWidth = width;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		width = image == null ? 0 : image.getWidth();
		height = image == null ? 0 : image.getHeight();
	}

	public void setSelectable(boolean selectable) {
		setFocusable(selectable);
	}

	public void paint(GuiScreen screen, Graphics g, int x, int y, boolean selected) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
