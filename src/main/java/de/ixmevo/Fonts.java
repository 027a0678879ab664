package de.ixmevo;

import javax.microedition.lcdui.Font;

/** The fonts that the screens share. */
public class Fonts {
	/**
	 * Made once when the class loads; screens and menus measure all their text with these.
	 */
	public static final Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
