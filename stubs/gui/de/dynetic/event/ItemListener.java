/* Stand-in for the outside GUI library's item listener, written from its callers. */
package de.dynetic.event;

import de.dynetic.gui.Component;

/** Told when a focused component is selected with FIRE or a tap. */
public interface ItemListener {
	void onItemSelected(Component item);
}
