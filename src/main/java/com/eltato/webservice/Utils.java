/*
 * Small I/O helpers: streamToString gathers a whole InputStream and decodes it as UTF-8,
 * cloneObject makes a deep copy by serializing an object to bytes and reading it back, and trim
 * returns a default for null and a trimmed string otherwise.
 */
package com.eltato.webservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Utils {

	public static String streamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads in 4096-byte chunks until read reports no more bytes.
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		// Decoding once at the end keeps a multi-byte character that is split across two chunks
		// intact.
		return out.toString("UTF-8");
	}

	/**
	 * Deep copy through serialization; the object and all it holds must be Serializable.
	 */
	public static Object cloneObject(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// The stream is closed first so that all written bytes are in the array before it is
			// read back.
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			// Both checked failures come out as one unchecked exception with the cause attached.
			throw new IllegalArgumentException(e);
		}
	}

	public static String trim(String s, String def) {
		return s == null ? def : s.trim();
	}
}
