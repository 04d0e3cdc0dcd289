/*
 * Stand-in for the game's translation lookup (not the real game): formats a key with the
 * assets/<namespace>/lang/en_US.lang files on the class path; a missing key gives the key.
 */
package net.minecraft.unmapped;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

public final class C_38554624 {
    private static Map<String, String> translations;

    private C_38554624() {
    }

    public static String m_54126296(String key, Object... args) {
        String value = translations().get(key);
        if (value == null) return key;
        try {
            return String.format(value, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + value;
        }
    }

    /**
     * Only the en_US files on the class path are read, once, so enabled packs and the chosen
     * language never change a result; the game reloads its language files through the enabled
     * resource packs.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                for (URL assets : Collections.list(C_38554624.class.getClassLoader().getResources("assets"))) {
                    if (assets.getProtocol().equals("jar")) {
                        var jar = ((JarURLConnection) assets.openConnection()).getJarFile();
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().matches("assets/[^/]+/lang/en_US\\.lang")) {
                                read(jar.getInputStream(entry));
                            }
                        }
                    } else {
                        try (Stream<Path> langs = Files.list(Path.of(assets.toURI()))) {
                            for (Path lang : langs.map(ns -> ns.resolve("lang/en_US.lang")).filter(Files::isRegularFile).toList()) {
                                read(Files.newInputStream(lang));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Failed to read the language files", e);
            }
        }
        return translations;
    }

    private static void read(InputStream in) throws IOException {
        try (in) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                int split = line.indexOf('=');
                if (!line.startsWith("#") && split > 0) translations.put(line.substring(0, split), line.substring(split + 1));
            }
        }
    }
}
