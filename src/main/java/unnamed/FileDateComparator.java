/*
 * Orders File objects by last-modified time, oldest first; a non-File argument throws
 * ClassCastException.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2) {

		return compareByModified((File) o1, (File) o2);
	}

	public int compareByModified(File o1, File o2) {
		return o1.lastModified() > o2.lastModified() ? 1  : (o1.lastModified() < o2.lastModified() ? -1 : 0);
	}
}
