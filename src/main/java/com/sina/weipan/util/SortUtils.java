/*
 * Sorts File arrays in place by last-modified time, newest first, using either a recursive merge
 * sort or a recursive quick sort over an inclusive index range.
 */
package com.sina.weipan.util;

import java.io.File;

public class SortUtils {

	/**
	 * The scratch array b needs at least high-low+1 slots, because merger fills it from index 0
	 * before copying back; equal times keep their left-half order.
	 */
	public static void mergerSort(File[] a, int low, int high, File[] b) {

		int mid = 0;

		if (low < high) {
			mid = (high + low) / 2;
			mergerSort(a, low, mid, b);
			mergerSort(a, mid + 1, high, b);
			merger(a, low, mid, high, b);
		}

	}

	private static void merger(File[] a, int low, int mid, int high, File[] b) {

		int i = low;
		int j = mid + 1;
		int p = 0;

		while (i <= mid && j <= high) {
			if (a[i].lastModified() >= a[j].lastModified()) {

				b[p++] = a[i++];

			} else {

				b[p++] = a[j++];

			}
		}

		while (i <= mid) {
			b[p++] = a[i++];
		}
		while (j <= high) {
			b[p++] = a[j++];
		}

		for (int k = 0, m = low; m <= high; k++, m++) {

			a[m] = b[k];

		}

	}

	// 快速排序
	public static void quickSort(File[] a, int l, int r) {

		int i = l, j = r;
		// A range with l greater than r is empty and left alone; a[l] is the pivot, with newer
		// files moved left of it and older ones right.
		if (l <= r) {
			File temp = a[l];
			while (i != j) {
				while (a[j].lastModified() <= temp.lastModified() && j > i) {
					j--;
				}
				if (j > i)
					a[i++] = a[j];
				while (a[i].lastModified() >= temp.lastModified() && j > i)
					i++;
				if (j > i)
					a[j--] = a[i];
			}
			a[i] = temp;
			quickSort(a, l, i - 1);
			quickSort(a, i + 1, r);
		}

	}

}
