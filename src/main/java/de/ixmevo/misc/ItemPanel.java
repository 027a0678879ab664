package de.ixmevo.misc;

import de.dynetic.event.ActionListener;
import de.dynetic.gui.Component;
import de.dynetic.gui.Panel;

/** A panel of one column that can be selected: FIRE on it calls its action listener. */
public class ItemPanel extends Panel {
	private ActionListener listener;
	private String key;

	public ItemPanel(int width, int height, int background) {
		super(width, height, background, 1);
	}

	public void add(Component child) {
		add(child, 0);
	}

	/** The id of the item or alert shown. */
	public void setKey(String key) {
		this.key = key;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setSelectable(boolean selectable) {
		setFocusable(selectable);
	}

	public void setBackground(int color) {
		setBackgroundColor(color);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setHighlight(int from, int to, int amount) {
		setGradient(from, to, amount);
	}

	/**
	 * With no listener set, FIRE on the panel does nothing.
	 */
	public void fire() {
		// The panel itself is passed, so one listener can serve many panels and tell them apart.
		if (listener != null)
			listener.handleAction(this);
	}
}
