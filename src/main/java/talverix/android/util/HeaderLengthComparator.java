/*
 * Orders map entries whose values are byte arrays by descending array length, so MimeUtils tries
 * longer headers first.
 */
package talverix.android.util;

import java.util.Comparator;
import java.util.Map;

final class HeaderLengthComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return compareLength((Map.Entry) o1, (Map.Entry) o2);
	}

	public int compareLength(Map.Entry e1, Map.Entry e2) {
		int l1 = ((byte[]) e1.getValue()).length;
		int l2 = ((byte[]) e2.getValue()).length;
		// An 8-byte entry compared with a 2-byte entry gives -1, which places the 8-byte entry
		// first; equal lengths give 0.
		return (l1 == l2) ? 0 : (l2 > l1) ? 1 : -1;
	}
}
