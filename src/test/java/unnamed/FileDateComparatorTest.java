/*
 * Checks that FileDateComparator orders files by last-modified time, oldest first, regardless of
 * name.
 */
package unnamed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FileDateComparatorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    File file(String name, long modified) throws Exception {
        File f = dir.newFile(name);
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void ordersOldestFirstByModifiedTimeNotName() throws Exception {
        // Names run against times: file "a" is the newest, so a name order would fail. same shares
        // b's 2,000,000 ms and must compare as 0.
        File c = file("a", 3_000_000L), a = file("b", 1_000_000L), b = file("c", 2_000_000L), same = file("d", 2_000_000L);
        List<File> files = new ArrayList<>(Arrays.asList(c, b, a));
        Collections.sort(files, new FileDateComparator());
        assertEquals(Arrays.asList(a, b, c), files);
        FileDateComparator cmp = new FileDateComparator();
        assertEquals(0, cmp.compare(b, same));
        // compare must return exactly 1 when the first file is newer, not merely some positive
        // value.
        assertEquals(1, cmp.compare(c, a));
    }
}
