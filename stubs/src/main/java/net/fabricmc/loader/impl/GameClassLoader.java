/*
 * Stand-in for the mod loader's class loader (not the real loader): child-first, it reads class
 * bytes through the parent's resources and passes them through Mixin's transformer. Java, the
 * loader itself, Mixin, ASM, the libraries and the test framework stay with the parent.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "net.fabricmc.loader.", "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.apache.logging.",
            "org.junit.", "junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.", "org.lwjgl.");

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    static byte[] bytes(ClassLoader loader, String name) throws IOException {
        URL url = loader.getResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = bytes(getParent(), name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) return super.loadClass(name, resolve);
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                // The class is defined with no code source and no package set up first, whereas
                // the mod loader's class loader passes the class's code source and defines its
                // package.
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }
}
