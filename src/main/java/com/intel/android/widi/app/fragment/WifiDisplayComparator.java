/*
 * A comparator that sorts list items by display name ahead of all other objects.
 */
package com.intel.android.widi.app.fragment;

import java.util.Comparator;

/**
 * Orders wifi display list items by name, ahead of any other objects.
 */
public class WifiDisplayComparator implements Comparator<Object> {
	static final String TAG = WifiDisplayComparator.class.getSimpleName();

	@Override
	public int compare(Object lhs, Object rhs) {
		int ret = 0;
		boolean lb = lhs instanceof WifiDisplayListItem;
		boolean rb = rhs instanceof WifiDisplayListItem;

		if (lb && rb) {
			WifiDisplayListItem li = (WifiDisplayListItem) lhs;
			WifiDisplayListItem ri = (WifiDisplayListItem) rhs;
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			ret = li.getDisplayName().compareTo(ri.getDisplayName());
		} else if (lb != rb) {
			// Two objects that are not list items compare as equal.
			ret = (lb) ? -1 : 1;
		}
		return ret;
	}

}
