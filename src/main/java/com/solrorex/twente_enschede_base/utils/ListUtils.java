/*
 * Two list helpers: an equality check that ignores order and an in-place random shuffle.
 */
package com.solrorex.twente_enschede_base.utils;

import java.util.List;

public class ListUtils {

	public static boolean equalsIgnoreOrder(List<?> l1, List<?> l2) {
		if ((l1 == null && l2 != null) || (l1 != null && l2 == null)) {
			return false;
		} else if (l1 == null && l2 == null) {
			return true;
		} else {
			// Checking containsAll both ways ignores how often an element occurs, so [a, a, b]
			// counts as equal to [a, b].
			return l1.containsAll(l2) && l2.containsAll(l1);
		}
	}

	/**
	 * Uniformly shuffle a list in place (Fisher-Yates) and return it.
	 */
	public static <T> List<T> shuffle(List<T> list) {
		int N = list.size();
		for (int i = 0; i < N; i++) {
			// r falls in [i, N-1], e.g. i=2, N=5 gives 2 to 4.
			int r = i + (int) (Math.random() * (N - i));
			T swap = list.get(r);
			list.set(r, list.get(i));
			list.set(i, swap);
		}
		return list;
	}

}
