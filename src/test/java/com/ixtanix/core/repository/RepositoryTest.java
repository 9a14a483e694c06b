/*
 * Checks that Repository keeps its entries on disk under the given folder. A second instance on
 * the same path reads back what the first stored, with keys newest first, and a removal made
 * through one instance is seen by the next.
 */
package com.ixtanix.core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixtanix.together.App;
import com.ixtanix.together.bean.CountrysBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The file cache the repositories stand on: entries outlive the instance, newest first. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Test
    public void entriesSurviveANewInstanceNewestFirstAndCanBeRemoved() throws Exception {
        // The folder sits in the app's cache directory, and every instance below is opened on this
        // same path.
        String path = new File(App.app.getCacheDir(), "repo").getAbsolutePath();
        Repository r = new Repository(path);
        CountrysBean a = new CountrysBean();
        a.l = "A";
        r.addEntry("a", a);
        r.addEntry("b", new CountrysBean());
        // Adding "a" again moves it in front of "b". The keys then read "[a, b]", with "a" held
        // once.
        r.addEntry("a", a);

        // A fresh instance has nothing in memory, so everything it answers comes from the folder.
        Repository again = new Repository(path);
        assertEquals("[a, b]", again.keys().toString());
        CountrysBean read = (CountrysBean) again.getEntry("a");
        assertEquals("A", read.l);
        // Only l was set before storing, yet countryArr comes back non-null.
        assertNotNull(read.countryArr);

        again.remove("a");
        Repository third = new Repository(path);
        assertFalse(third.has("a"));
        assertNull(third.getEntry("a"));
    }
}
