/*
 * Holds the developer settings as a single lazily loaded instance that Gson reads from and writes
 * to dev_config.json in the PackedPacks config directory. load repairs nulls the JSON may have put
 * into fields. Packs names the default profile, when it is applied on first start, and aliases
 * that map other ids onto a pack id.
 */
package io.github.alrefen.packed_packs.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.alrefen.packed_packs.PackedPacks;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class DevConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    @Nullable
    private static DevConfig instance;

    public Packs packs = new Packs();

    private static Path getPath() {
        return PackedPacks.getConfigDir().resolve("dev_config.json");
    }

    public static Packs get() {
        if (instance == null) instance = load();
        return instance.packs;
    }

    private static DevConfig load() {
        try {
            DevConfig config = GSON.fromJson(Files.readString(getPath()), DevConfig.class);
            if (config != null) {
                if (config.packs == null) config.packs = new Packs();
                if (config.packs.loadDefaultCondition == null)
                    config.packs.loadDefaultCondition = LoadDefaultCondition.NO_OPTIONS_FILE;
                if (config.packs.aliases == null) config.packs.aliases = new LinkedHashMap<>();
                config.packs.aliases.keySet().removeIf(Objects::isNull);
                config.packs.aliases.values().removeIf(Objects::isNull);
                return config;
            }
        } catch (NoSuchFileException ignored) {
        } catch (Exception e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to load file at '{}'.", getPath(), e);
        }
        return new DevConfig();
    }

    public static void save() {
        try {
            Files.createDirectories(getPath().getParent());
            Files.writeString(getPath(), GSON.toJson(instance != null ? instance : new DevConfig()));
        } catch (Exception e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to save file at '{}'.", getPath(), e);
        }
    }

    public enum LoadDefaultCondition {NO_OPTIONS_FILE, NO_OPTIONS_OR_VERSION_FILE}

    public static final class Packs {
        @Nullable
        public String defaultProfile;
        public LoadDefaultCondition loadDefaultCondition = LoadDefaultCondition.NO_OPTIONS_FILE;
        /**
         * Alias to pack id.
         */
        public Map<String, String> aliases = new LinkedHashMap<>();

        /**
         * A known id stands for itself; otherwise its alias's pack id when that one is known, or
         * null.
         */
        @Nullable
        public String resolve(String id, Collection<String> knownIds) {
            if (knownIds.contains(id)) return id;
            String target = aliases.get(id);
            return target != null && knownIds.contains(target) ? target : null;
        }

        public List<String> aliasesOf(String id) {
            return aliases.entrySet().stream().filter(alias -> alias.getValue().equals(id)).map(Map.Entry::getKey).toList();
        }

        public void setAliases(String id, List<String> aliases) {
            this.aliases.values().removeIf(id::equals);
            aliases.forEach(alias -> this.aliases.put(alias, id));
        }
    }
}
