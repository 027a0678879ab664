package de.ixmevo.misc;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A request to the server. Its answer is read in blocks: a string block is the result code, the
 * count and that many UTF strings.
 */
public class Connection {
	private HttpConnection http;
	private DataInputStream in;
	private int resultCode;

	public Connection(String url) throws IOException {
		// Opening the input stream sends the request, so the constructor blocks until the server
		// answers.
		http = (HttpConnection) Connector.open(url);
		in = http.openDataInputStream();
	}

	public DataInputStream getStream() {
		return in;
	}

	public String[] readStrings() throws IOException {
		// The block is an int code, an int count, then that many UTF strings. A negative count
		// throws.
		resultCode = in.readInt();
		String[] strings = new String[in.readInt()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = in.readUTF();
		return strings;
	}

	/** The code of the last string block read. */
	public int getResultCode() {
		return resultCode;
	}

	public void close() {
		try {
			in.close();
			http.close();
		} catch (IOException e) {
		}
	}
}
