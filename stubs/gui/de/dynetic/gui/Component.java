/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. The base of every element: its place, size, id, data, colours and focus.
 */
package de.dynetic.gui;

import javax.microedition.lcdui.Graphics;

import de.dynetic.event.ItemListener;

public abstract class Component {
	/** Place inside the parent, set by the parent's layout, and size. */
	protected int x, y, width, height;
	/** Wanted size; 0 or less takes the width offered, or the height that the content needs. */
	protected int prefWidth, prefHeight;
	/** Space above the element in its parent. */
	protected int margin;
	/** Bit 2 centres the element (or a label's text) across, bit 1 centres it down. */
	protected int align;
	protected int background = -1, border = -1;
	protected boolean focusable, stretched;
	protected ItemListener itemListener;
	private int id;
	private Object data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getY() {
		return y;
	}

	public int getHeight() {
		return height;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public void setStretched(boolean stretched) {
		this.stretched = stretched;
	}

	public void setBackgroundColor(int color) {
		background = color;
	}

	public void setBorderColor(int color) {
		border = color;
	}

	public void setAlignment(int align) {
		this.align = align;
	}

	public void setItemListener(ItemListener listener) {
		itemListener = listener;
	}

	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}

	/** Takes the offered width when stretched or given none. */
	public void layout(int available) {
		if (stretched || prefWidth <= 0)
			width = available;
	}

	/** Gaining or losing the focus of its screen. */
	public void setActive(boolean active) {
	}

	/** FIRE or a tap on the focused element. */
	public void fire() {
		if (itemListener != null)
			itemListener.onItemSelected(this);
	}

	public void paint(GuiScreen screen, Graphics g, int x, int y, boolean selected) {
		if (background >= 0) {
			g.setColor(background);
			g.fillRect(x, y, width, height);
		}
		if (border >= 0 || selected && focusable) {
			g.setColor(selected && focusable ? 0x3366CC : border);
			g.drawRect(x, y, width - 1, height - 1);
		}
	}
}
