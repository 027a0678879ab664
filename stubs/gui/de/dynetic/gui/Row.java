/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. Row is the library's second name for Panel.
 */
package de.dynetic.gui;

public class Row extends Panel {
	public Row(int columns) {
		super(-1, -1, -1, columns);
	}

	public Row(int width, int height, int background, int columns) {
		super(width, height, background, columns);
	}
}
