package common.bigdata.lib;

import java.util.Arrays;

/**
 * Bytes collected piece by piece, read through an Iterator.
 */
public class ByteArrayHeap {
	byte[] data = new byte[4096];
	int size = 0;

	public void append(byte[] b, int off, int len) {
		if (size + len > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, size + len));
		}
		System.arraycopy(b, off, data, size, len);
		size += len;
	}

	public Iterator first() {
		return new Iterator(this, 0);
	}
}
