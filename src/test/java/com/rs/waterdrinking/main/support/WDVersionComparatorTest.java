/*
 * Checks isVersionDownloadableNewer against the installed "1.0" by comparing the dot-separated
 * parts from the left.
 */
package com.rs.waterdrinking.main.support;

import com.rs.waterdrinking.AppTest;

import org.junit.Test;

import static com.rs.waterdrinking.main.support.WDVersionComparator.isVersionDownloadableNewer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WDVersionComparatorTest extends AppTest {

    @Test
    public void storeVersionIsNewerOnlyWhenItsFirstDifferingPartIsGreater() throws Exception {
        // The installed versionName is "1.0".
        assertTrue(isVersionDownloadableNewer(app, "1.0.1"));
        assertTrue(isVersionDownloadableNewer(app, "10"));
        // An extra zero part adds nothing, so "1.0.0" equals "1.0" and is not newer.
        assertFalse(isVersionDownloadableNewer(app, "1.0.0"));
        // Here "0.10" loses at its first part, 0 against 1, and its second part 10 is never
        // compared.
        assertFalse(isVersionDownloadableNewer(app, "0.10"));
        assertFalse(isVersionDownloadableNewer(app, "0"));
        assertFalse(isVersionDownloadableNewer(app, ""));
    }
}
