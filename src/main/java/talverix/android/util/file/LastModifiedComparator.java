/*
 * Orders File objects by modification time, oldest first, for FileCache's eviction sort.
 */
package talverix.android.util.file;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator {

	public int compare(Object o1, Object o2) {
			return compareByLastModified((File)o1, (File)o2);		
	}

	public int compareByLastModified(File f1, File f2){
		// Compares instead of subtracting, so the long timestamps never overflow an int result.
		return f1.lastModified() > f2.lastModified() ? 1 :
			f1.lastModified() < f2.lastModified() ? -1 :
				0;
	}
}
