package de.ixmevo.objects;

import de.ixmevo.misc.AppState;
import de.ixmevo.misc.StringUtil;

/**
 * An alert from the server, read from its record "item id|title|subtitle|bid|shipping|date" with
 * the date as year-month-day-hour-minute.
 */
public class Alert {
	private String record;
	private String[] fields;

	public Alert(String record) {
		this.record = record;
		// Fields are read by position; a record with fewer than six fields throws in the getter of
		// a missing one.
		fields = StringUtil.split(record, '|');
	}

	public String getItemId() {
		return fields[0];
	}

	public String getTitle() {
		return fields[1];
	}

	public String getSubtitle() {
		return fields[2];
	}

	/** The current bid. */
	public String getDescription() {
		return fields[3];
	}

	public String getShipping() {
		return fields[4];
	}

	public String getDate() {
		return fields[5];
	}

	/** Hidden alerts stay hidden when the same alert is loaded again. */
	public boolean isHidden() {
		// The whole record is matched, so an alert whose bid or date has changed shows again.
		return AppState.hiddenAlerts.contains(record);
	}

	public void dismiss() {
		// Dismissing twice stores the record twice.
		AppState.hiddenAlerts.addElement(record);
	}
}
