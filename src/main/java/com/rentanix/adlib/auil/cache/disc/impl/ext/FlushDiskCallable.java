package com.rentanix.adlib.auil.cache.disc.impl.ext;

import java.util.concurrent.Callable;

final class FlushDiskCallable implements Callable {
    final a_2 owner;

    FlushDiskCallable(a_2 owner) {
        this.owner = owner;
    }

    private Void cleanup() throws Exception {
        // Holding the owner's monitor serializes this with any other code that locks the same
        // owner.
        synchronized(this.owner) {
            // Nothing is done when owner.m is null, and the result is always null.
            if(this.owner.m != null) {
                this.owner.g();
                this.owner.h();
                if(this.owner.e()) {
                    this.owner.d();
                    a_2.access$4400(this.owner);
                }
            }
            return null;
        }
    }

    @Override
    public final Object call() throws Exception {
        return cleanup();
    }
}
