/*
 * Cuts strings at a separator and percent-encodes text for use as a query parameter value.
 */
package de.ixmevo.misc;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class StringUtil {
	/** Splits at every separator; empty fields stay. */
	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		// Each pass keeps the text up to the next separator and resumes just after it; the tail is
		// added after the loop, so "a||b" gives "a", "", "b" and "a|" gives "a", "".
		for (int end; (end = s.indexOf(separator, start)) >= 0; start = end + 1)
			parts.addElement(s.substring(start, end));
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** URL-encodes the UTF-8 bytes of s for a query parameter. */
	public static String encode(String s) {
		StringBuffer out = new StringBuffer();
		try {
			byte[] bytes = s.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xFF;
				// Letters, digits and -_.~ below 128 pass as they are; any other byte becomes %XX,
				// with 0x100 ORed in so the hex keeps a leading zero: 32 gives "120", then "%20".
				if (b < 128 && (Character.isLowerCase((char) b) || Character.isUpperCase((char) b)
						|| Character.isDigit((char) b) || "-_.~".indexOf(b) >= 0))
					out.append((char) b);
				else
					out.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
			}
		} catch (UnsupportedEncodingException e) {
		}
		return out.toString();
	}
}
