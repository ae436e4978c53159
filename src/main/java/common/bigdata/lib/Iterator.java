package common.bigdata.lib;

/**
 * A position in a ByteArrayHeap.
 */
public class Iterator implements Cloneable {
	private final ByteArrayHeap heap;
	private int index;

	Iterator(ByteArrayHeap heap, int index) {
		this.heap = heap;
		this.index = index;
	}

	/**
	 * Moves to the next occurrence of pattern at or after this position; stays where it is when
	 * there is none.
	 */
	public boolean search(byte[] pattern) {
		for (int i = index; i + pattern.length <= heap.size; i++) {
			int j = 0;
			while (j < pattern.length && heap.data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				index = i;
				return true;
			}
		}
		return false;
	}

	public void move(int n) {
		index += n;
	}

	public int getIndex() {
		return index;
	}

	public void copyToArray(int len, byte[] dst, int off, boolean advance) {
		System.arraycopy(heap.data, index, dst, off, len);
		if (advance) {
			index += len;
		}
	}

	@Override
	public Iterator clone() {
		return new Iterator(heap, index);
	}
}
