package de.ixmevo.objects;

/** An item that the user has booked on the server. */
public class Booking {
	public String itemKey;
	public boolean watched, pinned, alerting;
	public int bookingId;

	/**
	 * The item id is the item key.
	 */
	public String getItemId() {
		return itemKey;
	}
}
