/*
 * Checks that FlushDiskCallable, given the disk LRU object held inside an LruDiskCache, trims a
 * real cache to its size limit. Three 100-byte entries are saved under a 1000-byte limit. The
 * cache is then reopened with a 150-byte limit, and after the flush only c, the newest entry, may
 * remain.
 */
package com.rentanix.adlib.auil.cache.disc.impl.ext;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FlushDiskCallableTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void flushTrimsARealCacheToItsSize() throws Exception {
        File dir = folder.newFolder();
        // 1000 bytes fits all three 100-byte entries, so nothing is evicted while saving.
        LruDiskCache cache = new LruDiskCache(dir, new HashCodeFileNameGenerator(), 1000);
        for (String uri : new String[] {"a", "b", "c"}) {
            cache.save(uri, new ByteArrayInputStream(new byte[100]), null);
        }
        cache.close();
        // Reopened with room for one entry: opening does not trim.
        cache = new LruDiskCache(dir, new HashCodeFileNameGenerator(), 150);
        // Reading c before the flush also marks it as the most recently used entry.
        assertNotNull(cache.get("c"));

        // The inner cache is a private field of LruDiskCache, so reflection fetches it for the
        // callable.
        Field disk = LruDiskCache.class.getDeclaredField("cache");
        disk.setAccessible(true);
        new FlushDiskCallable(disk.get(cache)).call();
        // 300 bytes against a limit of 150: evicting the two oldest entries, a then b, leaves 100
        // bytes, which fits.
        assertNull(cache.get("a"));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("c"));
        cache.close();
    }
}
