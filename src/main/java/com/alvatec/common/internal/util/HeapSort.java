package com.alvatec.common.internal.util;

import java.util.Vector;

/**
 * In-place heap sort of a Vector into the ascending order a {@link Comparator} defines.
 */
public final class HeapSort {

	public interface Comparator {
		/** @return negative if o1 goes before o2, positive if after */
		public int compare(Object o1, Object o2);
	}

	private HeapSort() {
	}

	public static <T> void sort(Vector<T> v, Comparator c) {
		int n = v.size();
		for (int i = n / 2 - 1; i >= 0; i--) {
			siftDown(v, c, i, n);
		}
		for (int end = n - 1; end > 0; end--) {
			swap(v, 0, end);
			siftDown(v, c, 0, end);
		}
	}

	private static <T> void siftDown(Vector<T> v, Comparator c, int i, int n) {
		for (int child; (child = 2 * i + 1) < n; i = child) {
			if (child + 1 < n && c.compare(v.get(child + 1), v.get(child)) > 0) {
				child++;
			}
			if (c.compare(v.get(child), v.get(i)) <= 0) {
				return;
			}
			swap(v, i, child);
		}
	}

	private static <T> void swap(Vector<T> v, int i, int j) {
		v.set(i, v.set(j, v.get(i)));
	}
}
