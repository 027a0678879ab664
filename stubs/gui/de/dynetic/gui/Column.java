/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. A panel of one column.
 */
package de.dynetic.gui;

public class Column extends Panel {
	public Column(int width, int height, int background) {
		super(width, height, background, 1);
	}

	public void add(Element child) {
		add(child, 0);
	}
}
