/*
 * Deserializes objects while looking their classes up in a given ClassLoader rather than the
 * default one. forName is called with initialize false, so a class's static initializers do not
 * run during lookup.
 */
package kr.co.lanleno.dmpcontrol.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

final class ClassLoaderObjectInputStream extends ObjectInputStream {
    private final ClassLoader loader;

    ClassLoaderObjectInputStream(InputStream in, ClassLoader loader) throws StreamCorruptedException, IOException {
        super(in);
        this.loader = loader;
    }

    @Override
    public final Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
        Class<?> c = Class.forName(osc.getName(), false, this.loader);
        return c == null ? super.resolveClass(osc) : c;
    }
}
