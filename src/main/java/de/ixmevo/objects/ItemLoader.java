package de.ixmevo.objects;

import de.ixmevo.misc.AppState;
import de.ixmevo.misc.Connection;
import de.ixmevo.misc.StringUtil;

/** Loads the current price, bid count and time left of an item into the item cache. */
public class ItemLoader extends Thread {
	private String itemId;

	public ItemLoader(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public void run() {
		try {
			Connection c = new Connection(AppState.serverUrl + "getitem.do?itemid=" + itemId);
			String[] data = c.readStrings();
			c.close();
			Item item = AppState.findItem(itemId);
			// An item no longer in the cache is not updated.
			if (c.getResultCode() == 0 && item != null) {
				// Price, bid count and time left are fields 3, 4 and 8 of the first line.
				String[] f = StringUtil.split(data[0], '|');
				item.setPrice(f[3]);
				item.setBidCount(f[4]);
				item.setTimeLeft(f[8]);
				AppState.updateItem(item);
			}
		} catch (Exception e) {
		}
		// Lowered on success and on failure alike, since the catch takes every exception.
		AppState.loaderCount--;
	}
}
