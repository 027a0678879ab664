/* Stand-in for the outside GUI library's input listener, written from its callers. */
package de.dynetic.event;

import de.dynetic.gui.InputField;

/** Told by an InputField once a key that changed it is released. */
public interface InputListener {
	void onKeywordChanged(InputField field);

	void onEditChanged(InputField field);

	void onNumberChanged(InputField field);
}
