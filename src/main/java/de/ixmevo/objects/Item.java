package de.ixmevo.objects;

import javax.microedition.lcdui.Image;

/** An item on sale: key, title, subtitle, price, bid count, shipping and seller. */
public class Item {
	private String[] fields;
	/**
	 * Starts at "0", so an item counts as ended until setTimeLeft gives more.
	 */
	private String timeLeft = "0";
	private Image image;

	public Item(String key, String title, String subtitle, String price, String bidCount,
			String shipping, String seller, short type) {
		// This order fixes the indexes that the getters use: 0 key, 1 title, 3 price, 4 bid count.
		fields = new String[] { key, title, subtitle, price, bidCount, shipping, seller };
	}

	public String getKey() {
		return fields[0];
	}

	public String getTitle() {
		return fields[1];
	}

	public String getPrice() {
		return fields[3];
	}

	public void setPrice(String price) {
		fields[3] = price;
	}

	public String getBidCount() {
		return fields[4];
	}

	public void setBidCount(String bidCount) {
		fields[4] = bidCount;
	}

	/** Seconds until the item ends. */
	public String getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(String seconds) {
		timeLeft = seconds;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public boolean isEnded() {
		// parseLong throws NumberFormatException for a time that is not a whole number, such as ""
		// or "1.5".
		return Long.parseLong(timeLeft) <= 0;
	}

	/** An ended item is final: nothing more is loaded for it, and it is no longer listed. */
	public boolean isLoaded() {
		return isEnded();
	}
}
