/*
 * Orders AdInfo entries by ascending pagenumber; entries on the same page compare equal.
 */
package viva.android.util;

import java.util.Comparator;

import viva.android.ad.AdInfo;

public class ComparatorInsertPageAdInfo implements Comparator<AdInfo> {

	@Override
	public int compare(AdInfo lhs, AdInfo rhs) {
		return lhs.pagenumber < rhs.pagenumber ? -1 : lhs.pagenumber > rhs.pagenumber ? 1 : 0;
	}

}
