/* Stand-in for the outside GUI library's action listener, written from its callers. */
package de.dynetic.event;

import de.dynetic.gui.Element;

public interface ActionListener {
	void handleAction(Element action);
}
