package de.ixmevo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The program's strings, read once from the resource /messages.properties (UTF-8, one KEY=text a
 * line).
 */
public class Messages {
	private static Hashtable strings;

	/** A key without a string comes back as itself. */
	public static String get(String key) {
		// Loaded on first use. A failed load leaves an empty table, and every key then comes back
		// as itself.
		if (strings == null)
			strings = load();
		String s = (String) strings.get(key);
		return s == null ? key : s;
	}

	private static Hashtable load() {
		Hashtable table = new Hashtable();
		try {
			InputStream in = Messages.class.getResourceAsStream("/messages.properties");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;)
				data.write(b);
			in.close();
			// The whole file is decoded before it is split, so no multi-byte character is cut.
			String text = new String(data.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				// trim also drops the carriage return of a CRLF line.
				String line = text.substring(start, end).trim();
				int eq = line.indexOf('=');
				// Only the first '=' splits the line, so the text may hold '='. A line with no key
				// is skipped, and a later duplicate key wins.
				if (eq > 0 && !line.startsWith("#"))
					table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				start = end + 1;
			}
		} catch (Exception e) {
		}
		return table;
	}
}
