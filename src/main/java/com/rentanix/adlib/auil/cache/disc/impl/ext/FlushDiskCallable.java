package com.rentanix.adlib.auil.cache.disc.impl.ext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

final class FlushDiskCallable implements Callable {
    // The served universal-image-loader DiskLruCache: the class is package-private and these
    // members are private there, so they are reached by name.
    final Object owner;

    FlushDiskCallable(Object owner) {
        this.owner = owner;
    }

    private Void cleanup() throws Exception {
        // Holding the owner's monitor serializes this with any other code that locks the same
        // owner.
        synchronized(this.owner) {
            // Nothing is done when the journal writer is null, and the result is always null.
            if(member("journalWriter") != null) {
                call("trimToSize");
                call("trimToFileCount");
                if((Boolean) call("journalRebuildRequired")) {
                    call("rebuildJournal");
                    field("redundantOpCount").setInt(this.owner, 0);
                }
            }
            return null;
        }
    }

    private Field field(String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object member(String name) throws Exception {
        return field(name).get(owner);
    }

    private Object call(String name) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    @Override
    public final Object call() throws Exception {
        return cleanup();
    }
}
