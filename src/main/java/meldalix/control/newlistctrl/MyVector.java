/*
 * A growable object array whose data and size are public, so callers may read data[0..size-1]
 * directly. Slots beyond size are unused.
 */
package meldalix.control.newlistctrl;

/**
 * 简单的可变数组,data和size可直接访问
 */
public class MyVector {
	public Object[] data;
	public int size;

	public MyVector(int capacity) {
		data = new Object[capacity];
	}

	public void addElement(Object obj) {
		if (size >= data.length) {
			// Grows to twice the length plus one, so even a zero-capacity vector grows: 0 becomes
			// 1, then 3.
			Object[] d = new Object[data.length * 2 + 1];
			System.arraycopy(data, 0, d, 0, size);
			data = d;
		}
		data[size++] = obj;
	}

	public int indexOf(Object obj, int from) {
		for (int i = from; i < size; i++) {
			// Compares by identity (==), not equals, starting at index from.
			if (data[i] == obj)
				return i;
		}
		return -1;
	}

	public void updateElement(int index, Object obj) {
		data[index] = obj;
	}

	/** 删除index处的元素,其后元素前移 */
	public void removeElementAt(int index) {
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		// Clears the vacated last slot so no stale reference stays in the array.
		data[--size] = null;
	}
}
