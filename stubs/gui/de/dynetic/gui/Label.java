/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. Text wrapped to a width.
 */
package de.dynetic.gui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Label extends Element {
	private String text;
	private String[] lines;
	private Font font;
	private int color;

	public Label(String text, int color, int background, Font font, int width) {
		this(text, color, background, -1, 0, font, width);
	}

	public Label(String text, int color, int background, int border, int align, Font font,
			int width) {
		this.color = color;
		this.background = background;
		this.border = border;
		this.align = align;
		this.font = font;
		prefWidth = this.width = width;
		setText(text);
	}

	public Label(String[] lines, int color, int background, Font font, int width) {
		this("", color, background, font, width);
		this.lines = lines;
		height = lines.length * font.getHeight();
	}

	/** Breaks text into lines no wider than width, at spaces where it can. */
	public static String[] wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start, space = -1;
			while (end < text.length() && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ')
					space = end;
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && space > start)
				end = space;
			if (end == start && text.charAt(end) != '\n')
				end++;
			lines.addElement(text.substring(start, end).trim());
			start = end < text.length() && " \n".indexOf(text.charAt(end)) >= 0 ? end + 1 : end;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		lines = wrap(text, font, width);
		height = lines.length * font.getHeight();
	}

	/** Takes the font style, for example Font.STYLE_BOLD. */
	public void setStyle(int style) {
		font = Font.getFont(font.getFace(), style, font.getSize());
		setText(text);
	}

	public void paint(GuiScreen screen, Graphics g, int x, int y, boolean selected) {
		super.paint(screen, g, x, y, selected);
		g.setColor(color);
		g.setFont(font);
		for (int i = 0; i < lines.length; i++) {
			int left = (align & 2) != 0 ? x + (width - font.stringWidth(lines[i])) / 2 : x;
			g.drawString(lines[i], left, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
