/*
 * Stand-in for the outside GUI library, which can't be had: written from its callers in this
 * program. A one-line text field: typed characters go in at the caret, the clear key (-8)
 * deletes, LEFT and RIGHT move the caret. Its listener hears of a change once the key is released.
 */
package de.dynetic.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import de.dynetic.event.InputListener;

public class InputField extends Element {
	/** Keys of a full keyboard; the canvas remaps some of them. */
	public static final int MODE_FULL_KEYBOARD = 1;

	private StringBuffer text = new StringBuffer();
	private int caret, constraints, decimals = -1;
	private boolean decimalInput, predictive, active, changed;
	private Font font = Font.getDefaultFont();
	private InputListener listener;
	private Label modeLabel;
	private GuiScreen screen;

	public InputField(int inputMode, int constraints, int width, int height) {
		this.constraints = constraints;
		prefWidth = this.width = width;
		prefHeight = height;
		focusable = true;
		setFont(font);
	}

	public void setFont(Font font) {
		this.font = font;
		height = prefHeight > 0 ? prefHeight : font.getHeight() + 4;
	}

	/** TextField.DECIMAL (5) takes digits only, TextField.ANY (0) takes all. */
	public void setConstraints(int constraints) {
		this.constraints = constraints;
	}

	public void setDecimalInput(boolean decimalInput) {
		this.decimalInput = decimalInput;
	}

	/** The number of digits allowed after the decimal point. */
	public void setOptions(int decimals) {
		this.decimals = decimals;
	}

	public void setPredictive(boolean predictive) {
		this.predictive = predictive;
	}

	public void setInputListener(InputListener listener) {
		this.listener = listener;
	}

	/** The label that shows the input mode of the active field. */
	public void setModeLabel(Label label) {
		modeLabel = label;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (active && modeLabel != null)
			modeLabel.setText(isNumeric() ? "123" : "abc");
	}

	public String getText() {
		return text.toString();
	}

	public void setText(String s) {
		text = new StringBuffer(s == null ? "" : s);
		caret = text.length();
	}

	public int getCaretPosition() {
		return caret;
	}

	private boolean isNumeric() {
		return (constraints & TextField.CONSTRAINT_MASK) == TextField.DECIMAL;
	}

	/** Returns true when the key was taken by the field. */
	public boolean handleKey(int keyCode, int gameAction) {
		if (keyCode == -8) {
			if (caret == 0)
				return false;
			text.deleteCharAt(--caret);
			changed = true;
		}
		else if (keyCode >= 32) {
			if (!accepts((char) keyCode))
				return true;
			text.insert(caret++, (char) keyCode);
			changed = true;
		}
		else if (gameAction == Canvas.LEFT && caret > 0)
			caret--;
		else if (gameAction == Canvas.RIGHT && caret < text.length())
			caret++;
		else
			return false;
		repaint();
		return true;
	}

	private boolean accepts(char c) {
		if (!isNumeric())
			return true;
		int dot = getText().indexOf('.');
		if (c == '.')
			return decimalInput && dot < 0;
		return c >= '0' && c <= '9' && (dot < 0 || caret <= dot || decimals < 0 || text.length() - dot <= decimals);
	}

	public void handleKeyRelease(int keyCode) {
		if (!changed || listener == null)
			return;
		changed = false;
		if (predictive)
			listener.onKeywordChanged(this);
		else if (isNumeric())
			listener.onNumberChanged(this);
		else
			listener.onEditChanged(this);
		repaint();
	}

	private void repaint() {
		if (screen != null)
			screen.repaint();
	}

	public void paint(GuiScreen screen, Graphics g, int x, int y, boolean selected) {
		this.screen = screen;
		g.setColor(background >= 0 ? background : 0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(selected ? 0x3366CC : border);
		g.drawRect(x, y, width - 1, height - 1);
		String s = getText();
		if ((constraints & TextField.PASSWORD) != 0)
			s = "********************".substring(0, Math.min(20, s.length()));
		int caretX = font.substringWidth(s, 0, Math.min(caret, s.length()));
		int shift = Math.min(0, width - 6 - caretX);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x + 1, y, width - 2, height);
		g.setFont(font);
		g.setColor(0);
		g.drawString(s, x + 3 + shift, y + 2, Graphics.TOP | Graphics.LEFT);
		if (selected && active)
			g.drawLine(x + 3 + shift + caretX, y + 2, x + 3 + shift + caretX, y + height - 3);
		g.setClip(cx, cy, cw, ch);
	}
}
