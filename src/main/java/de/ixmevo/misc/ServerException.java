package de.ixmevo.misc;

import de.ixmevo.Messages;

/** A non-zero result code from the server; its message is the string ERROR_<code>. */
public class ServerException extends Exception {
	public ServerException(int code) {
		// A code of 1, for example, takes the text stored under ERROR_1.
		super(Messages.get("ERROR_" + code));
	}
}
