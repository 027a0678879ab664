/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. Lays its children out left to right, so many to a line as it has columns, and keeps
 * which one has the focus.
 */
package de.dynetic.gui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Panel extends Element {
	private Vector children = new Vector();
	private int columns, focusIndex = -1, layoutMode, gradientFrom = -1, gradientTo, gradientAmount;
	protected int padding, spacing;

	public Panel(int width, int height, int background, int columns) {
		prefWidth = this.width = width;
		prefHeight = height;
		this.background = background;
		this.columns = columns;
	}

	/** Adds a child with that much space above it. */
	public void add(Component child, int margin) {
		child.margin = margin;
		children.addElement(child);
	}

	public void addAligned(Component child, int align, int margin) {
		child.align = align;
		add(child, margin);
	}

	/** Layout mode 1 centres the children of a line down its height. */
	public void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/** While focused, the panel is shaded from one colour towards another by amount / 255. */
	public void setGradient(int from, int to, int amount) {
		gradientFrom = from;
		gradientTo = to;
		gradientAmount = amount;
	}

	private Component child(int i) {
		return (Component) children.elementAt(i);
	}

	/** The child that has the focus, else the first that can take it. */
	public Component getFocusedChild() {
		if (focusIndex >= 0 && focusIndex < children.size())
			return child(focusIndex);
		for (int i = 0; i < children.size(); i++)
			if (child(i).focusable)
				return child(i);
		return null;
	}

	/** Gives the focus to a child; null gives it to the first that can take it. */
	public void setFocusedChild(Component c) {
		Component old = getFocusedChild();
		focusIndex = -1;
		if (c == null)
			c = getFocusedChild();
		focusIndex = children.indexOf(c);
		if (old != null)
			old.setActive(false);
		if (c != null)
			c.setActive(true);
	}

	/** Moves the focus to the next child in the direction (1 or -1) that can take it. */
	public boolean moveFocus(int direction) {
		for (int i = children.indexOf(getFocusedChild()) + direction; i >= 0 && i < children.size(); i += direction) {
			if (child(i).focusable) {
				setFocusedChild(child(i));
				return true;
			}
		}
		return false;
	}

	/** The child at this height inside the panel, or null. */
	public Component childAt(int y) {
		for (int i = 0; i < children.size(); i++)
			if (y >= child(i).y && y < child(i).y + child(i).height)
				return child(i);
		return null;
	}

	public void setActive(boolean active) {
		for (int i = 0; i < children.size(); i++)
			child(i).setActive(active);
	}

	public void layout(int available) {
		width = prefWidth > 0 ? prefWidth : available;
		int inner = width - 2 * padding, top = padding, count = children.size();
		for (int i = 0; i < count; i += columns) {
			int end = Math.min(i + columns, count), left = padding, line = 0;
			for (int j = i; j < end; j++) {
				Component c = child(j);
				c.layout(padding + inner - left);
				c.setBounds(left, top + c.margin, c.width, c.height);
				left += c.width;
				line = Math.max(line, c.margin + c.height);
			}
			if (count <= columns && prefHeight > 0)
				line = Math.max(line, prefHeight - 2 * padding);
			for (int j = i; j < end; j++) {
				Component c = child(j);
				int cx = (c.align & 2) != 0 && columns == 1 ? padding + (inner - c.width) / 2 : c.x;
				int cy = layoutMode == 1 || (c.align & 1) != 0 ? top + (line - c.height) / 2 : c.y;
				c.setBounds(cx, cy, c.width, c.height);
			}
			top += line + spacing;
		}
		height = prefHeight > 0 ? prefHeight : top - (count > 0 ? spacing : 0) + padding;
	}

	public void paint(GuiScreen screen, Graphics g, int x, int y, boolean selected) {
		if (selected && focusable && gradientFrom >= 0) {
			for (int i = 0; i < height; i++) {
				g.setColor(blend(gradientFrom, gradientTo, i * gradientAmount / Math.max(1, height)));
				g.drawLine(x, y + i, x + width - 1, y + i);
			}
		}
		else
			super.paint(screen, g, x, y, selected);
		int top = g.getClipY(), bottom = top + g.getClipHeight();
		for (int i = 0; i < children.size(); i++) {
			Component c = child(i);
			if (y + c.y < bottom && y + c.y + c.height > top)
				c.paint(screen, g, x + c.x, y + c.y, selected || i == focusIndex);
		}
	}

	private static int blend(int a, int b, int amount) {
		int r = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int ca = a >> shift & 0xFF, cb = b >> shift & 0xFF;
			r |= (ca + (cb - ca) * amount / 255) << shift;
		}
		return r;
	}
}
