/*
 * Holds the mod id and the shared logger, resolves the mod's config directory inside Fabric's
 * config directory, and opens a file through Platform.CURRENT using its URI string.
 */
package io.github.alrefen.packed_packs;

import java.io.File;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tomgirl.pylon.Platform;

public final class PackedPacks {
    public static final String MOD_ID = "packed_packs";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    private PackedPacks() {
    }

    public static Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
    }

    public static void open(File file) {
        Platform.CURRENT.open(file.toURI().toString());
    }
}
