package de.ixmevo.misc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import de.ixmevo.objects.Alert;
import de.ixmevo.objects.Item;
import de.ixmevo.objects.ItemLoader;

/** The state that the screens share; the settings among it are kept in record store 1. */
public class AppState {
	/** "mda" with menuEnabled "1" passes the soft keys through two blank commands. */
	public static String platform = "", menuEnabled = "0";
	/** Key codes of the host's soft keys, and the key that runs a search. */
	public static int leftSoftKey = -6, rightSoftKey = -7, searchKey = -7;
	public static int inputMode = 0;
	/** The server; the stand-in in stubs/server listens here. */
	public static String serverUrl = "http://localhost:8080/";
	public static String appId = "1";
	public static String username, password, pin;
	public static boolean usePin, digitsOnly, loading;
	public static String keyword = "", minPrice = "0", maxPrice = "0", endsIn = "0";
	/**
	 * sortMode and filterMode are saved with writeShort and must stay short.
	 */
	public static short sortMode, filterMode, currency, alertLimit = 10;
	public static int alertVersion, alertRevision, errorCode, nextScreen, loaderCount, itemWidth = 40;
	public static Vector alerts, bookings, itemLoaders, items = new Vector(), hiddenAlerts = new Vector();

	public static int currencyIndex() {
		return currency;
	}

	/** The digits a price may have after its decimal point. */
	public static int priceOptions() {
		return Currencies.decimals[currencyIndex()];
	}

	public static boolean isNumeric(String s) {
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		// An empty string is not numeric.
		return s.length() > 0;
	}

	/** Year, month, day, hour and minute as "dd.mm.yyyy hh:mm"; null for anything less. */
	public static String formatDate(String[] p) {
		// p is {year, month, day, hour, minute}. The parts are joined as given, without padding.
		return p.length < 5 ? null : p[2] + "." + p[1] + "." + p[0] + " " + p[3] + ":" + p[4];
	}

	public static Item findItem(String key) {
		for (int i = 0; i < items.size(); i++)
			if (((Item) items.elementAt(i)).getKey().equals(key))
				return (Item) items.elementAt(i);
		return null;
	}

	/** The items loaded this session are the only item cache. */
	public static Item findCachedItem(String key) {
		return findItem(key);
	}

	public static void updateItem(Item item) {
		// The item with the same key is replaced in place and keeps its position.
		int i = items.indexOf(findItem(item.getKey()));
		if (i >= 0)
			items.setElementAt(item, i);
	}

	public static void removeItem(String key) {
		items.removeElement(findItem(key));
	}

	public static boolean hasItemLoader(String key) {
		// With no loader list, there is no loader for any key.
		for (int i = 0; itemLoaders != null && i < itemLoaders.size(); i++)
			if (((ItemLoader) itemLoaders.elementAt(i)).getItemId().equals(key))
				return true;
		return false;
	}

	/** Drops every alert for the item. */
	public static void removeAlert(String itemId) {
		// Walks backwards so that a removal does not skip the next alert.
		for (int i = alerts.size() - 1; i >= 0; i--)
			if (((Alert) alerts.elementAt(i)).getItemId().equals(itemId))
				alerts.removeElementAt(i);
	}

	/** Reads back the settings that save() kept. */
	public static void load() {
		// The reads must match save() in order and type. A short or missing record stops the
		// reads, and fields read before the stop keep their new values.
		DataInputStream in = Store.read((byte) 1);
		try {
			username = in.readUTF();
			password = in.readUTF();
			// save() stores null as the empty string, so an empty username comes back as no login.
			if (username.length() == 0)
				username = password = null;
			minPrice = in.readUTF();
			maxPrice = in.readUTF();
			endsIn = in.readUTF();
			sortMode = in.readShort();
			filterMode = in.readShort();
		} catch (Exception e) {
		}
	}

	public static void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A new field goes at the end here and in load(), so a shorter record still loads the
		// fields before it.
		out.writeUTF(username == null ? "" : username);
		out.writeUTF(password == null ? "" : password);
		out.writeUTF(minPrice);
		out.writeUTF(maxPrice);
		out.writeUTF(endsIn);
		out.writeShort(sortMode);
		out.writeShort(filterMode);
		new Store().saveStore(bytes.toByteArray(), (byte) 1);
	}
}
